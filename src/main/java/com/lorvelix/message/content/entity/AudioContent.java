package com.lorvelix.message.content.entity;

import com.lorvelix.message.model.content.IMsgContent;
import com.lorvelix.util.JsonUtil;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A voice message. Stored as JSON: "path" the local audio file and "duration" its length; sent as
 * the bytes of the file.
 */
public class AudioContent implements IMsgContent {

    private static final String KEY_PATH = "path";
    private static final String KEY_DURATION = "duration";

    public String path;
    public int duration;

    public AudioContent(String path, int duration) {
        this.path = path;
        this.duration = duration;
    }

    /**
     * Never null: text that is not a JSON object gives a null path and duration 0.
     */
    public static AudioContent parse(String value) {
        JSONObject json = JsonUtil.parseObject(value);
        if (json == null) {
            return new AudioContent(null, 0);
        }
        return new AudioContent(json.optString(KEY_PATH), json.optInt(KEY_DURATION));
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
            json.put(KEY_DURATION, duration);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json.toString();
    }
}
