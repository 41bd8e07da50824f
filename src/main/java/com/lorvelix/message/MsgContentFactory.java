package com.lorvelix.message;

import com.lorvelix.message.content.entity.AudioContent;
import com.lorvelix.message.content.entity.ImageContent;
import com.lorvelix.message.content.entity.TextContent;
import com.lorvelix.message.content.entity.ThumbContent;
import com.lorvelix.message.model.content.IMsgContent;
import com.lorvelix.util.Logger;

/**
 * Maps a message type id to its content parser. Each group of ids below shares one parser.
 */
public class MsgContentFactory {

    public static IMsgContent createContent(int msgTypeId, String value) {
        IMsgContent
                cEntity = null;

        // To support a new type id, add it to the group whose parser fits.
        switch (msgTypeId){

            case 10001:
            case 20001:
                cEntity = TextContent.parse(value);
                break;


            case 10002:
            case 20002:
            case 1001321:
            case 200141023:
                cEntity = ImageContent.parse(value);
                break;

            case 10003:
            case 20003:
                cEntity = AudioContent.parse(value);
                break;

            case 10004:
            case 20004:
            case 1001322:
            case 200141024:
                cEntity = TextContent.parse(value);
                break;

            case 10005:
            case 20005:
                cEntity = TextContent.parse(value);
                break;

            case 10006:
            case 20011:
                cEntity = TextContent.parse(value);
                break;

            case 100131001:
            case 200141001:
            case 10007:
            case 100131004:
                cEntity = TextContent.parse(value);
                break;

            case 100131003:
            case 100131002:
                cEntity = ThumbContent.parse(value);
                break;

            // Unknown ids return null, so callers must handle a null entity.
            default:
                Logger.info("WLTest", "no support Content Entity.");
                break;
        }

        return cEntity;
    }


}
