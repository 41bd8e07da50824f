package com.lorvelix.message.content.entity;

import com.lorvelix.message.model.content.IMsgContent;
import com.lorvelix.util.JsonUtil;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The thumbnail of a shared or commented moment. Stored as JSON with "path", the local thumbnail
 * file; sent as the bytes of that file (the comment itself travels in the extra).
 */
public class ThumbContent implements IMsgContent {

    private static final String KEY_PATH = "path";

    public String path;

    public ThumbContent(String path) {
        this.path = path;
    }

    /**
     * Never null: text that is not a JSON object gives a null path.
     */
    public static ThumbContent parse(String value) {
        JSONObject json = JsonUtil.parseObject(value);
        return new ThumbContent(json != null ? json.optString(KEY_PATH) : null);
    }

    @Override
    public byte[] toBytes() {
        return StorageUtils.readBytes(path);
    }

    @Override
    public String toContent() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_PATH, path);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json.toString();
    }
}
