/*
 * Serializable content of a message to forward. The constants 1 to 8 name message types for
 * msgtype. The other fields carry the content, an extra comment, reserve JSON, a resource path and
 * music-forwarding details.
 */
package com.lorvelix.entity;

import java.io.Serializable;

public class TransitMsgContent implements Serializable {
    public static final int TEXT = 1;
    public static final int IMAGE = 2;
    public static final int GIF = 3;
    public static final int URL = 4;
    public static final int VIDEO = 5;
    public static final int STORY = 6;
    public static final int QRCODE = 7;
    public static final int EXPRESSTION = 8;
    public int msgtype; // 根据服务器给的接口提供消息类型
    public String content; //emoji
    public String comment; //附加emoji
    public String reserve; //json string
    public String resPath;
    /**
     * Both flags start false unless set by the sender.
     */
    public boolean isThumb = false; // 是否是缩略图
    public boolean isCommentNecessary = false; //发送评论时,必须发送正选emoji
    public String jid; //专门针对转发的音乐
    public int stat; //转发音乐的播放状态
}
