/*
 * Wraps a chat message, a text notice or a time stamp as one list row, and fixes its view type at
 * construction through getShowType. Message rows get a code from the message's direct flag and
 * msgtype. The text and time constructors pass null and always get 1. mPlayState starts at
 * STATE_PLAYABLE, because int fields default to 0.
 */
package com.lorvelix.entity;

import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.protocol.base.MsgType;

import java.io.Serializable;

/**
 * 逻辑上使用的消息的实体
 */
public class ChatShowMsg<T extends QdBaseMsg> implements Serializable {

    //语音播放状态的定义
    public static final int STATE_PLAYABLE = 0;
    public static final int STATE_PLAYING = 1;

    public int mShowType; //显示类型，供列表适配器选择视图
    public T mQdMsg; //实际的消息
    public String mOtherMsg; //文字消息
    public long mTime; //时间提示
    public int mPlayState; //用来表明语音播放处于哪个阶段

    public ChatShowMsg(T qdMsg) {
        this.mQdMsg = qdMsg;
        mShowType = getShowType(qdMsg);
    }

    public ChatShowMsg(String otherMsg) {
        this.mOtherMsg = otherMsg;
        mShowType = getShowType(null);
    }

    public ChatShowMsg(long time) {
        this.mTime = time;
        mShowType = getShowType(null);
    }

    /**
     * 根据消息的方向和类型决定应该显示的类型
     *
     * @param qdMsg
     */
    public static int getShowType(QdBaseMsg qdMsg) {
        // 0 remains for any msgtype that none of the cases below list.
        int showType = 0;
        if (qdMsg == null) {
            //null表示时间或其他提示
            showType = 1;
        } else if (qdMsg.direct == 0) {
            // With direct 0, each message family maps to an odd code: text 3, image 5, url 7,
            // audio 9, picture comment or flower 11, and goods 13.
            switch (qdMsg.msgtype) {
                case MsgType.MSG_P2P_TEXT:
                case MsgType.MSG_P2P_BUDDY_REQUEST:
                case MsgType.MSG_GROUP_TEXT:
                case MsgType.MSG_INVOKE_ROOM:
                    showType = 3;
                    break;
                case MsgType.MSG_P2P_IMAGE:
                case MsgType.MSG_GROUP_IMAGE:
                    showType = 5;
                    break;
                case MsgType.MSG_P2P_AUDIO:
                case MsgType.MSG_GROUP_AUDIO:
                    showType = 9;
                    break;
                case MsgType.MSG_P2P_URL:
                case MsgType.MSG_GROUP_URL:
                    showType = 7;
                    break;
                case MsgType.MSG_GOODS_CHAT:
                case MsgType.MSG_GOODS_CHAT_GROUP:
                    showType = 13;
                    break;
                case MsgType.MSG_PIC_COMMENT:
                case MsgType.MSG_PIC_FLOWER:
                    showType = 11;
                    break;
            }
        } else {
            // Any other direct value gives the next even code, so MSG_P2P_IMAGE yields 5 with
            // direct 0 and 6 with direct 1.
            switch (qdMsg.msgtype) {
                case MsgType.MSG_P2P_TEXT:
                case MsgType.MSG_P2P_BUDDY_REQUEST:
                case MsgType.MSG_GROUP_TEXT:
                case MsgType.MSG_INVOKE_ROOM:
                    showType = 4;
                    break;
                case MsgType.MSG_P2P_IMAGE:
                case MsgType.MSG_GROUP_IMAGE:
                    showType = 6;
                    break;
                case MsgType.MSG_P2P_AUDIO:
                case MsgType.MSG_GROUP_AUDIO:
                    showType = 10;
                    break;
                case MsgType.MSG_P2P_URL:
                case MsgType.MSG_GROUP_URL:
                    showType = 8;
                    break;
                case MsgType.MSG_GOODS_CHAT:
                case MsgType.MSG_GOODS_CHAT_GROUP:
                    showType = 14;
                    break;
                case MsgType.MSG_PIC_COMMENT:
                case MsgType.MSG_PIC_FLOWER:
                    showType = 12;
                    break;
            }
            // Msgtypes from 100132000 up to, but not including, 100135000 force 4 here, even when
            // a case above set another code. This check runs only when direct is not 0.
            if(qdMsg.msgtype >= 100132000 && qdMsg.msgtype < 100135000) {
                showType = 4;
            }
        }
        // A goods card (type 100131001 holding "shop" where a gift holds "gift") is shown as a
        // goods card in either direction.
        if (qdMsg != null && qdMsg.msgtype == MsgType.MSG_GOODS_CHAT && qdMsg.content != null && qdMsg.content.startsWith("{\"shop\"")) {
            showType = 2;
        }
        return showType;
    }
}
