/*
 * Adapts a list of IItemData rows to a ListView and picks a view holder for each row by its data
 * type. holderTypes maps each getDataType() value to an IViewHolder class. That class is created
 * by reflection the first time a row view is built, and the holder is stored in the view's tag so
 * recycled views reuse it. items and holderTypes must be set before the list asks for views;
 * getCount treats a null items list as empty.
 */
package com.lorvelix.message;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvelix.components.common.controller.adapter.IItemData;
import com.lorvelix.components.common.controller.adapter.holder.IViewHolder;
import com.lorvelix.util.Logger;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * SparseArray keeps its keys sorted, so a key's index serves as the view type, running from 0
     * to size-1.
     */
    private SparseArray<Class<? extends IViewHolder>> holderTypes;

    protected List<IItemData> items;

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public final int getCount() {
        return null == items ? 0 : items.size();
    }

    public final IItemData itemAt(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        IViewHolder holder = null;
        try {
            IItemData data = itemAt(position);
            if (convertView == null) {
                Logger.info("WLTest","data.getDataType():"+data.getDataType());
                Class<? extends IViewHolder> holderClass = holderTypes.get(data.getDataType());
                holder = holderClass == null ? null : holderClass.newInstance();
                Logger.info("WLTest","new instance suc.");
                if (holder == null) {
                    // Reached when no class is registered for the item's data type. Plain
                    // RuntimeException is not among the caught types, so it propagates out of
                    // getView.
                    throw new RuntimeException("Not found support ViewHolder!");
                }
                convertView = holder.initConvertView(parent, this, inflater, data);
                convertView.setTag(holder);
            } else {
                // A recycled view carries the holder set when it was first built, so no new
                // instance is made.
                holder = (IViewHolder) convertView.getTag();
            }
            if (holder != null) {
                holder.handleData(data, position);
            }
        }catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return convertView;
    }


    @Override
    public final int getViewTypeCount() {
        return holderTypes.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: registered types {3, 7} give view types 0 and 1, so an item of type 7 returns
        // 1.
        return holderTypes.indexOfKey(itemAt(position).getDataType());
    }
}
