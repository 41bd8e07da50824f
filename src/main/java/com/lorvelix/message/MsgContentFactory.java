/*
 * Maps a numeric message type to the parser for its stored content string, where the one-to-one
 * and group variants of a kind share a case. Video, URL, QR code, goods chat, buddy request and
 * room invite types are all parsed as text content. Image and snapshot image types use
 * ImageContent, audio uses AudioContent, and picture flower and comment use ThumbContent. Any
 * other type logs and yields null.
 */
package com.lorvelix.message;

import com.lorvelix.message.content.entity.AudioContent;
import com.lorvelix.message.content.entity.ImageContent;
import com.lorvelix.message.content.entity.TextContent;
import com.lorvelix.message.content.entity.ThumbContent;
import com.lorvelix.message.model.content.IMsgContent;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.util.Logger;

public class MsgContentFactory {

    public static IMsgContent createContent(int msgTypeId, String value) {
        IMsgContent
                cEntity = null;

        switch (msgTypeId){

            case MsgType.MSG_P2P_TEXT:
            case MsgType.MSG_GROUP_TEXT:
                cEntity = TextContent.parse(value);
                break;


            case MsgType.MSG_P2P_IMAGE:
            case MsgType.MSG_GROUP_IMAGE:
            case MsgType.MSG_P2P_SNAPSHOT_IMAGE:
            case MsgType.MSG_GROUP_SNAPSHOT_IMAGE:
                cEntity = ImageContent.parse(value);
                break;

            case MsgType.MSG_P2P_AUDIO:
            case MsgType.MSG_GROUP_AUDIO:
                cEntity = AudioContent.parse(value);
                break;

            // Video and snapshot video types go through the text parser, not a dedicated video
            // entity.
            case MsgType.MSG_P2P_VIDEO:
            case MsgType.MSG_GROUP_VIDEO:
            case MsgType.MSG_P2P_SNAPSHOT_VIDEO:
            case MsgType.MSG_GROUP_SNAPSHOT_VIDEO:
                cEntity = TextContent.parse(value);
                break;

            case MsgType.MSG_P2P_URL:
            case MsgType.MSG_GROUP_URL:
                cEntity = TextContent.parse(value);
                break;

            case MsgType.MSG_P2P_QR_CODE:
            case MsgType.MSG_GROUP_QR_CODE:
                cEntity = TextContent.parse(value);
                break;

            case MsgType.MSG_GOODS_CHAT:
            case MsgType.MSG_GOODS_CHAT_GROUP:
            case MsgType.MSG_P2P_BUDDY_REQUEST:
            case MsgType.MSG_INVOKE_ROOM:
                cEntity = TextContent.parse(value);
                break;

            // These two types have no group variant here.
            case MsgType.MSG_PIC_FLOWER:
            case MsgType.MSG_PIC_COMMENT:
                cEntity = ThumbContent.parse(value);
                break;

            // Callers must handle null, since an unknown type only logs.
            default:
                Logger.info("WLTest", "no support Content Entity.");
                break;
        }

        return cEntity;
    }


}
