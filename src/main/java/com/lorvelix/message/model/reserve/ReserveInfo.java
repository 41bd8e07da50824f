package com.lorvelix.message.model.reserve;

import com.lorvelix.util.JsonUtil;

import org.json.JSONObject;

/**
 * The flags a message carries in its reserve (the extra JSON sent with it). Flags are stored as 0
 * or 1, like "readdestroy". Text that is not a JSON object leaves every field at its default.
 */
public class ReserveInfo {

    public static final String KEY_PRIVATE = "private";
    public static final String KEY_THUMB = "thumb";
    public static final String KEY_READ_DESTROY = "readdestroy";
    public static final String KEY_GROUP_ID = "groupid";
    private static final String KEY_READ_FLAG = "readflag";
    private static final String KEY_PRIORITY = "priority";

    public boolean isPrivate;
    public boolean isThumb;
    public String groupId;
    public int readFlag;
    public int priority;

    public ReserveInfo(String reserve) {
        JSONObject json = JsonUtil.parseObject(reserve);
        if (json != null) {
            isPrivate = json.optInt(KEY_PRIVATE) == 1;
            isThumb = json.optInt(KEY_THUMB) == 1;
            groupId = json.optString(KEY_GROUP_ID, null);
            readFlag = json.optInt(KEY_READ_FLAG);
            priority = json.optInt(KEY_PRIORITY);
        }
    }
}
