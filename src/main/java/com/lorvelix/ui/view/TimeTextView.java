/*
 * Shows a duration given in milliseconds as hours:minutes:seconds, or with day, hour, minute and
 * second units once a day count is present, wrapped in an optional prefix and suffix.
 * calculateTime splits the value into fields and displayText builds the string. The prefix and
 * suffix must therefore be set before calculateTime to appear.
 */
package com.lorvelix.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class TimeTextView extends TextView{
	
	private CharSequence mPrefixText;
	private CharSequence mSuffixText;
	private long mDays=0;
	private long mHours=0;
	private long mMinutes=0;
	private long mSeconds=0;
	private Context mContext;
	private long mMilliSeconds = -1;
	
	public TimeTextView(Context context) {
		this(context, null);
	}
	
	public TimeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public long getTime(){
		return mMilliSeconds;
	}
	
	public void setPrefixText(CharSequence pre_txt){
		mPrefixText = pre_txt;
	}
	
	public void setSuffixText(CharSequence suf_txt){
		mSuffixText = suf_txt;
	}
	
	/**
	 * @param milliSeconds   毫秒数
	 * @param appendDays  是否需要天
	 */
	public void calculateTime(long milliSeconds,boolean appendDays)
	{
		// e.g. 3,725,000 ms gives 3725 s, then 62 min and 5 s, then 1 h and 2 min, shown as
		// 01:02:05.
		mSeconds = milliSeconds/1000L;
		mMinutes = mSeconds/60L;
		mSeconds %= 60L;
		mHours = mMinutes/60L;
		mMinutes %= 60L;
		// Without days, hours are not wrapped at 24 and can run past two digits.
		if(appendDays){
			mDays = mHours / 24L;
			mHours %= 24L;
		}
		displayText();
	}
	
	private void displayText(){
		
		StringBuffer sb = new StringBuffer();
		if(!TextUtils.isEmpty(mPrefixText)){
			sb.append(mPrefixText);
			sb.append(" ");
		}
		// Zero days selects the colon form; otherwise the day count comes first and a unit
		// character follows each field.
		if(mDays == 0){
			sb.append(getTwoDigitNumber(mHours));
			sb.append(":");
			sb.append(getTwoDigitNumber(mMinutes));
			sb.append(":");
			sb.append(getTwoDigitNumber(mSeconds));
		}else{
			sb.append(""+mDays);
			sb.append("天");
			sb.append(getTwoDigitNumber(mHours));
			sb.append("小时");
			sb.append(getTwoDigitNumber(mMinutes));
			sb.append("分");
			sb.append(getTwoDigitNumber(mSeconds));
			sb.append("秒");
		}
		
		if(!TextUtils.isEmpty(mSuffixText))
		{
			sb.append(" ");
			sb.append(mSuffixText);
		}
		
		setText(sb);
	}
	

	/**
	 * Pads 0 to 9 with a leading zero; negative values and values of 10 or more are returned
	 * unchanged.
	 */
	private String getTwoDigitNumber(long number)
	{
		if( number >=0 && number <10 )
		{
			return "0"+number;
		}
		return String.valueOf(number);
	}
}
