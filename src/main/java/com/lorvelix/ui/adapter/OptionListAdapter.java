/*
 * Shows option strings in rows inflated from layoutResId, hiding the divider under the last row.
 * The row at selectedPosition is marked with an image and a darker text color. A selectedPosition
 * of -1 turns marking off, so the image view is never looked up.
 */
package com.lorvelix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.happy.R;

import java.util.ArrayList;
import java.util.List;

public class OptionListAdapter extends BaseAdapter {

    List<String> items = new ArrayList<String>();
    Context context;
    int selectedPosition;
    private int layoutResId = 0;

    /**
     * context must be an Activity, because getView casts it to get the layout inflater.
     */
    public OptionListAdapter(Context context, List<String> items1, int selectedPosition, int layoutResId) {
        super();
        items = items1;

        this.context = context;
        this.selectedPosition = selectedPosition;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup root) {
        // A fresh row is inflated on every call, so its tag is null and a new holder is built each
        // time; the passed view is not reused.
        view = ((Activity) context).getLayoutInflater()
                .inflate(layoutResId, null);
        ViewHolder holder;
        if (view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            if (selectedPosition != -1) {
                bindImageView(holder, view);
            }
            holder.divider = view.findViewById(R.id.divider_1);
            holder.textView = (TextView) view
                    .findViewById(R.id.text_dialog);
            view.setTag(holder);
        }
        holder.divider.setVisibility(View.VISIBLE);
        holder.textView.setText(items.get(position));
        // Only the selected row shows the image and gets color gray_333333; other rows keep the
        // layout's defaults because each row is newly inflated.
        if (selectedPosition != -1) {
            if (position == selectedPosition) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.textView.setTextColor(context.getResources().getColor(R.color.gray_333333));
            }
        }
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        }

        return view;
    }

    private void bindImageView(ViewHolder holder, View view) {
        holder.imageView = (ImageView) view.findViewById(R.id.text_imge);
    }

    private class ViewHolder {
        TextView textView;
        View divider;
        ImageView imageView;
    }

}
