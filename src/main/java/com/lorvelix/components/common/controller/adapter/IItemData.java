package com.lorvelix.components.common.controller.adapter;

/**
 * An adapter item; its data type picks the view holder.
 */
public interface IItemData {

    int getDataType();
}
