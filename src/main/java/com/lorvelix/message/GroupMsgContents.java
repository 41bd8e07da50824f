/*
 * Returns a group message's stored content unchanged; a null msg throws NullPointerException.
 */
package com.lorvelix.message;

import com.lorvelix.db.bean.QdGroupMsg;

public class GroupMsgContents {

    public static String getContent(QdGroupMsg msg) {
        return msg.content;
    }
}
