/*
 * Shows emoticon images loaded from the app's assets and reports taps to a listener. setEmoticons
 * replaces the backing list. onBindViewHolder loads each image by its parent folder and file name,
 * and a tap hands the position and the Emoticon to the listener set through setListener.
 */
package com.lorvelix.happy.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvelix.entity.Emoticon;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.view.BaseStubLinearLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情页的Adapter
 */
public class EmoticonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = EmoticonAdapter.class.getSimpleName();
    private Context context;
    private List<Emoticon> emoticons = new ArrayList<>();
    private LayoutInflater inflater;
    private BaseStubLinearLayout.OnItemClickListener listener;

    public EmoticonAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Replaces the list in place without calling notifyDataSetChanged, so the caller must refresh
     * the adapter afterwards. The argument must be non-null.
     */
    public void setEmoticons(List<Emoticon> emoticonse) {
        this.emoticons.clear();
        this.emoticons.addAll(emoticonse);
    }

    @Override
    public int getItemCount() {
        return emoticons.size();
    }

    /**
     * Ids equal positions, so an item's id changes whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null only when the list is empty.
     */
    private Emoticon getEmoticon(int position) {
        return emoticons.isEmpty() ? null : emoticons.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        EmoticonViewHolder emoticonViewHolder = (EmoticonViewHolder) holder;
        final Emoticon emoticon = getEmoticon(position);
        if (emoticon != null) {
            // Clears a recycled view's old image before the asynchronous load starts.
            emoticonViewHolder.emojiView.setImageDrawable(new ColorDrawable());
            ImageLoader.getInstance().displayImage("assets://emoticon/" + emoticon.parent + "/" + emoticon.filename, emoticonViewHolder.emojiView);
            emoticonViewHolder.emojiView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still receives
                    // taps.
                    if (listener != null) {
                        listener.onItemClick(position, emoticon);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmoticonViewHolder(inflater.inflate(R.layout.emoji_item_view, parent, false));
    }

    private class EmoticonViewHolder extends RecyclerView.ViewHolder {
        private ImageView emojiView;

        public EmoticonViewHolder(View itemView) {
            super(itemView);
            emojiView = (ImageView) itemView.findViewById(R.id.emoji_view);
        }
    }

    public void setListener(BaseStubLinearLayout.OnItemClickListener listener) {
        this.listener = listener;
    }
}
