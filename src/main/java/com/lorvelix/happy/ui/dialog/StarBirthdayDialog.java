/*
 * Shows two wheels at the bottom of the screen and reports each choice as a string: one wheel
 * holds twelve star-sign names and the other holds birth years. The constructor builds the year
 * range, inflates the layout and moves both wheels to their default positions. onCreate runs on
 * the first show and pushes those defaults to the listener, so it has values even if the user
 * never scrolls. One shared selection listener tells the two wheels apart by identity. setListener
 * must therefore be called before show.
 */
package com.lorvelix.happy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.util.DisplayUtils;
import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.WheelView;

import java.util.Date;

public class StarBirthdayDialog extends Dialog {

    public interface OnStarBirthdaySelectedListener {
        void onStarSelected(String star);

        void onYearSelected(String year);
    }

    private WheelView birthdayWheel = null;
    private WheelView starWheel = null;
    private OnStarBirthdaySelectedListener listener;
    private int itemHeight;

    private String[] signArray = new String[]{"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};

    private int[] yearArray;

    private int selectStarIndex;
    private int selectYearIndex;

    public StarBirthdayDialog(Context context) {
        super(context, R.style.PopDialog);

        // years from 1950 up to the year before the current one
        Date d = new Date();
        // Date.getYear counts from 1900, so for current year Y the length is Y minus 1950 and the
        // loop fills 1950 through Y minus 1.
        int length = d.getYear() - 50;
        yearArray = new int[length];
        for (int i = 0; i < length; i++) {
            yearArray[i] = i + 1950;
        }
        selectStarIndex = 0;
        // Index 47 is 1950 plus 47, that is 1997; this assumes yearArray has at least 48 entries.
        selectYearIndex = 47;
        setContentView(R.layout.layout_select_star);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().windowAnimations = R.style.CustomAnimationDialog;
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // A tap on the decor view that no child handles dismisses the dialog.
        this.getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Row height shared by both adapters: 40dp converted to pixels.
        itemHeight = DisplayUtils.dipToPx(context, 40f);
        starWheel = (WheelView) findViewById(R.id.wheel_star);
        birthdayWheel = (WheelView) findViewById(R.id.wheel_birthday);
        starWheel.setAdapter(new StarAdapter());
        birthdayWheel.setAdapter(new BirthdayAdapter());
        // Both wheels share one listener, which compares parent with starWheel to route each
        // callback.
        birthdayWheel.setOnItemSelectedListener(itemSelectedListener);
        starWheel.setOnItemSelectedListener(itemSelectedListener);
        // At this point listener is still null, so any callback these selections cause is dropped;
        // onCreate reports the defaults instead.
        birthdayWheel.setSelection(selectYearIndex);
        starWheel.setSelection(selectStarIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listener is used without a null check, so setListener must come before the first show or
        // this throws NullPointerException.
        listener.onStarSelected(signArray[selectStarIndex]);
        listener.onYearSelected(String.valueOf(yearArray[selectYearIndex]));
    }

    public void setListener(OnStarBirthdaySelectedListener listener) {
        this.listener = listener;
    }

    private TosAdapterView.OnItemSelectedListener itemSelectedListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View v, int position, long id) {
            if (listener != null) {
                if (parent == starWheel) {
                    listener.onStarSelected(signArray[position]);
                } else {
                    listener.onYearSelected(String.valueOf(yearArray[position]));
                }
            }
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }
    };

    private class StarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed at twelve entries, one for each name in signArray.
            return signArray.length;
        }

        @Override
        public Object getItem(int position) {
            return signArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            if (convertView == null) {
                textView = new TextView(parent.getContext());
                TosGallery.LayoutParams params = new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                textView.setLayoutParams(params);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
                convertView = textView;
            } else {
                textView = (TextView) convertView;
            }

            String item = signArray[position];
            textView.setText(item);
            return convertView;
        }
    }

    private class BirthdayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return yearArray.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the int boxed as an Integer; getView converts the year to text itself.
            return yearArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            // Builds the same fixed-height, centered TextView rows as StarAdapter, showing each
            // year as its decimal string.
            if (convertView == null) {
                textView = new TextView(parent.getContext());
                TosGallery.LayoutParams params = new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                textView.setLayoutParams(params);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
                convertView = textView;
            } else {
                textView = (TextView) convertView;
            }

            String item = String.valueOf(yearArray[position]);
            textView.setText(item);
            return convertView;
        }
    }
}
