/*
 * Serializable bundle for one share: its type, image path, title, text, link and an int is_clip.
 * The ST_ constants list the type strings.
 */
package com.lorvelix.game.data;

import java.io.Serializable;

public class ShareData  implements Serializable {
    public static final String ST_PYQ = "friend_cycle";
    public static final String ST_QQ = "qq";
    public static final String ST_QQZONE = "qq_zone";
    public static final String ST_WX = "we_chat";

    public String type;
    public String imagePath;
    public String title;
    public String content;
    public String url;
    public int is_clip;

}
