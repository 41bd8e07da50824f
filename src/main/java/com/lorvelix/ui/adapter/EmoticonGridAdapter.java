/*
 * Supplies grid cells for emoticons: each array entry is an asset path loaded into a 32dp centered
 * ImageView built in code, and the entry "back" shows the delete-button image instead. Cells are
 * built by ViewHolder and reused through the view tag, and any exception while binding is logged
 * and returns a null cell.
 */
package com.lorvelix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvelix.util.AssetBitmapLoader;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;

public class EmoticonGridAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Each element is an asset path, or "back" for the delete cell; getCount reads its length, so
     * it must not be null.
     */
    private String[] emoticons = null;

    public EmoticonGridAdapter(Context context, String[] emoticons) {
        this.context = context;
        this.emoticons = emoticons;
    }

    @Override
    public int getCount() {
        return emoticons.length;
    }

    @Override
    public Object getItem(int position) {
        return emoticons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;

        try {
            // A new cell is built only when there is no view to reuse; the holder goes on the
            // container's tag so a recycled cell gets its ImageView back.
            if (view == null && context != null) {
                holder = new ViewHolder();
                view = holder.container;
                if (view != null) {
                    view.setTag(holder);
                }
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (holder == null || view == null) {
                view = null;
            } else {
                holder.imageView.setImageBitmap(loadEmoticonBitmap(position));
                if (position == emoticons.length - 1) {
                }
            }
        } catch (Exception ex) {
            Logger.error("EmoGridViewAdapter", ex.getMessage());
            view = null;
        }
        return view;
    }

    /**
     * Returns null if the asset fails to load, which leaves the cell's image empty.
     */
    private Bitmap loadEmoticonBitmap(int position) {
        Bitmap bitmap = null;
        try {
            if ("back".equals(emoticons[position])) {
                bitmap = AssetBitmapLoader.load(context, "emoticon/default/chat_expression_btn_delete.png");
            } else {
                bitmap = AssetBitmapLoader.load(context, emoticons[position]);
            }
        } catch (Exception ex) {
            Logger.error("EmoGridViewAdapter", ex.getMessage());
        }
        return bitmap;
    }

    /**
     * Non-static so it can use the adapter's context; a failure while building leaves container or
     * imageView null, and getView then returns a null view.
     */
    public class ViewHolder {
        public LinearLayout container;
        public ImageView imageView;

        public ViewHolder() {
            try {
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                container = new LinearLayout(context);
                container.setLayoutParams(lp);
                container.setOrientation(LinearLayout.VERTICAL);
                container.setGravity(Gravity.CENTER);

                imageView = new ImageView(context);
                // 32dp, converted to pixels for this screen, sets both sides of the image.
                int size = DisplayUtils.dipToPx(context, 32.0F);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(size, size);
                lp2.gravity = Gravity.CENTER;
                container.addView(imageView, lp2);
            } catch (Exception ex) {
                Logger.error("EmoGridViewAdapter", ex.getMessage());
            }
        }
    }

}
