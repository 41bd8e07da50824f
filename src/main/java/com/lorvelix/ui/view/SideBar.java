/*
 * Draws a vertical strip of index characters, each one item height tall, and turns touches on it
 * into ListView jumps. A touch picks the entry under the finger and shows it in an optional
 * TextView. When the adapter is a CountryCodeAdapter, the touch selects the list position its
 * index map gives for that character. Releasing hides the TextView; setListView supplies the list
 * and adapter the touches act on.
 */
package com.lorvelix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.Map;

import com.lorvelix.ui.adapter.CountryCodeAdapter;
import com.lorvelix.util.DisplayUtils;

public class SideBar extends View {
    private char[] indexChars;
    private ListView list;
    private BaseAdapter mAdapter;
    private Paint mPaint;
    private int m_nTextSize;
    private int m_nItemHeight = 0;
    private TextView mDialogText;
    private SectionIndexer sectionIndexter = null;
    private Context mContext;
    private final static String TAG = "SideBar";

    public SideBar(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    private void init() {
        m_nItemHeight = DisplayUtils.dpToPx(mContext, 15);
        m_nTextSize = DisplayUtils.dpToPx(mContext, 11);
        mPaint = new Paint();
        mPaint.setColor(0xff1a1a1a);
        mPaint.setTextSize(m_nTextSize);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Two symbol entries, then A to Z, then '#', for 29 entries drawn in this order from the
        // top.
        indexChars = new char[]{'\u2191', '\u2606', 'A',
                'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
                'O', 'P', 'Q', 'R', 'S', 'T',
                'U', 'V', 'W', 'X', 'Y', 'Z', '#'};
    }

    public void setListView(ListView _list, BaseAdapter adapter) {
        list = _list;
        mAdapter = adapter;
    }

    public void setTextView(TextView mDialogText) {
        this.mDialogText = mDialogText;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Item index from the touch height, e.g. with 45 px items a touch at y 100 gives 2, which
        // is 'A'; values past either end are clamped to the first or last entry.
        int i = (int) event.getY() / m_nItemHeight;
        if (i >= indexChars.length)
            i = indexChars.length - 1;
        else if (i < 0) {
            i = 0;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mDialogText != null) {
                mDialogText.setVisibility(View.VISIBLE);
                mDialogText.setText("" + indexChars[i]);
            }
            // The two entries before 'A' jump to the top of the list.
            if(i <= 1){
                list.setSelection(0);
            }
            // The index map is keyed by the character as a string and holds list positions; a
            // character with no entry leaves the selection as it is.
            if (mAdapter instanceof CountryCodeAdapter) {
                Map indexMap = ((CountryCodeAdapter) mAdapter).getIndexMap();
                Object idx = indexMap.get(String.valueOf(indexChars[i]));
                if (idx != null) {
                    list.setSelection((Integer) idx);
                }
            }
        } else {
            if (mDialogText != null) {
                mDialogText.setVisibility(View.INVISIBLE);
            }

        }
        // Always true, so the view keeps getting the move and up events of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float fPointX = getMeasuredWidth() / 2;
        for (int i = 0; i < indexChars.length; i++) {
            // Text is centred on the middle of the width, with the baseline of entry i at the
            // bottom of its slot, (i + 1) item heights down.
            canvas.drawText(String.valueOf(indexChars[i]), fPointX,
                    (m_nItemHeight + (i * m_nItemHeight)), mPaint);
        }
        super.onDraw(canvas);
    }

}
