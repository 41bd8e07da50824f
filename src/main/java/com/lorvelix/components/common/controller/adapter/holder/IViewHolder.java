/*
 * Declares the two steps an item holder performs for a list adapter: building its row view, then
 * filling that view with one item's data at a position.
 */
package com.lorvelix.components.common.controller.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelix.components.common.controller.adapter.IItemData;
import com.lorvelix.message.MessageListAdapter;

/**
 * holder
 */
public interface IViewHolder<Message extends IItemData>{

    /**
     * Receives the adapter and inflater so the holder can build its row for the given item.
     */
    View initConvertView(ViewGroup parent, MessageListAdapter adapter, LayoutInflater layoutInflater, Message message);

    public void handleData(final Message data, final int position);
}
