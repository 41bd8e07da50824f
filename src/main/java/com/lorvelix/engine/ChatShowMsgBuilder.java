/*
 * Turns stored messages into display rows. It reverses the caller's list in place and skips
 * messages with stat -1. It adds a time row before the first kept message, and again wherever a
 * message comes 300 or more time units after the previous kept one.
 */
package com.lorvelix.engine;

import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.entity.ChatShowMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatShowMsgBuilder {


    public static ArrayList<ChatShowMsg> buildChatShowMsgs(List<? extends QdBaseMsg> msgs){
        ArrayList<ChatShowMsg> buildMsgs = new ArrayList<>();
        QdBaseMsg qdBaseMsgUpper = null;
        if(msgs.size()!=0) {
            Collections.reverse(msgs);
            for (QdBaseMsg qdBaseMsgLower : msgs) {
                if(qdBaseMsgLower.stat != -1) {      //跳过stat=-1的消息
                    if (qdBaseMsgUpper == null) {
                        buildMsgs.add(new ChatShowMsg(qdBaseMsgLower._time));
                        ChatShowMsg goodShowMsgLower = new ChatShowMsg(qdBaseMsgLower);
                        if(goodShowMsgLower.mShowType != 0)
                            buildMsgs.add(goodShowMsgLower);
                    } else {
                        // The gap is measured from the last message that was not skipped, even if
                        // that message was dropped for show type 0. For example, times 100 then
                        // 450 give a gap of 350, so a time row is added.
                        if (qdBaseMsgLower._time - qdBaseMsgUpper._time >= 5 * 60) {
                            buildMsgs.add(new ChatShowMsg(qdBaseMsgLower._time));
                        }
                        ChatShowMsg goodShowMsgLower = new ChatShowMsg(qdBaseMsgLower);
                        if(goodShowMsgLower.mShowType != 0)
                            buildMsgs.add(goodShowMsgLower);
                    }
                    qdBaseMsgUpper = qdBaseMsgLower;
                }
            }
        }

        return buildMsgs;
    }
}
