package com.lorvelix.message.chat.reserve;

import com.lorvelix.message.model.reserve.ReserveInfo;

/**
 * The reserve of a card or image message: its private, thumbnail and read-destroy flags and the id
 * that groups it.
 */
public class CardReserve extends ChatReserve {

    public CardReserve(boolean isPrivate, boolean isThumb, boolean readDestroy, String groupId) {
        put(ReserveInfo.KEY_PRIVATE, isPrivate ? 1 : 0);
        put(ReserveInfo.KEY_THUMB, isThumb ? 1 : 0);
        put(ReserveInfo.KEY_READ_DESTROY, readDestroy ? 1 : 0);
        put(ReserveInfo.KEY_GROUP_ID, groupId);
    }
}
