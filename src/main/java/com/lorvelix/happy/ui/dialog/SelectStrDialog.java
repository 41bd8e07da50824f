/*
 * Shows a wheel picker over a string array at the bottom of the screen and reports each item the
 * wheel settles on. Everything is built in the constructor through init, so setTopTitle can be
 * called right after construction, before show. The wheel's selection callback updates selected
 * and selectedIndex and forwards the string to OnStrSelectedListener. That listener may be
 * attached later with setListener, and until then only the two fields change. StrAdapter draws
 * each string as a centered TextView of fixed height.
 */
package com.lorvelix.happy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

public class SelectStrDialog extends Dialog {

    public interface OnStrSelectedListener {
        void onSelected(String s);
    }

    private WheelView wheelView = null;
    private String[] items;
    private OnStrSelectedListener listener;
    private int itemHeight;
    private String selected;
    private TextView titleView;
    private int selectedIndex;

    private TosAdapterView.OnItemSelectedListener itemSelectedListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View v, int position, long id) {
            // position indexes items directly, so it relies on the wheel reporting positions
            // within the adapter's count.
            selected = items[position];
            selectedIndex = position;
            if (listener != null) {
                listener.onSelected(items[position]);
            }
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }
    };

    public SelectStrDialog(Context context, String[] items,int index) {
        super(context, R.style.PopDialog);
        init(context, items,index);
    }

    private void init(Context context, String[] items,int index) {
        this.items = items;
        setContentView(R.layout.layout_select_str);
        titleView=(TextView)findViewById(R.id.tv_title);
        // Bottom gravity together with a full-width window makes the dialog sit as a sheet along
        // the bottom edge of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().windowAnimations = R.style.CustomAnimationDialog;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // A tap on the decor view that no child handles dismisses the dialog, in addition to the
        // cancel-on-outside-touch setting.
        this.getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Each row is 40dp tall, converted to pixels once here and reused for every row's layout
        // params in StrAdapter.
        itemHeight = DisplayUtils.dipToPx(context, 40f);
        wheelView = (WheelView) findViewById(R.id.wheel);
        wheelView.setAdapter(new StrAdapter());
        wheelView.setOnItemSelectedListener(itemSelectedListener);
        // The index is stored before setSelection, so getSelectedIndex returns it even if the
        // wheel never reports a selection.
        selectedIndex = index;
        wheelView.setSelection(index);
    }


    public void setTopTitle(String title){
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setListener(OnStrSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null, and getSelectedIndex returns the initial index, until the wheel reports its
     * first selection.
     */
    public String getSelected() {
        return selected;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private class StrAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array yields an empty wheel rather than an exception here.
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            // Rows are built in code rather than inflated; a recycled convertView is reused as the
            // same TextView and only its text changes.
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

            String item = items[position];
            textView.setText(item);
            return convertView;
        }
    }
}
