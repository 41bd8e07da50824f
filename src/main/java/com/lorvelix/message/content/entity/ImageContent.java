package com.lorvelix.message.content.entity;

import com.lorvelix.message.MsgBuilder;
import com.lorvelix.message.model.content.IMsgContent;
import com.lorvelix.util.JsonUtil;
import com.lorvelix.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image message. Stored as JSON: "url" the storage object id of the image, "path" the local
 * file, "comments" its comments when it has any, and whatever else the sender attached (such as
 * "jid" for a card). It is sent as MsgBuilder.packPayload of that JSON without "path", followed by
 * the file.
 */
public class ImageContent implements IMsgContent {

    private static final String KEY_URL = "url";
    private static final String KEY_JID = "jid";
    private static final String KEY_PATH = "path";
    private static final String KEY_COMMENTS = "comments";

    public String url;
    public String path;
    public JSONArray comments;
    private JSONObject json;

    /**
     * A received image: path is where its bytes were saved, json what the sender attached (may be
     * null).
     */
    public ImageContent(String path, JSONObject json) {
        this.json = json != null ? json : new JSONObject();
        this.path = path;
        this.url = this.json.optString(KEY_URL);
        this.comments = this.json.optJSONArray(KEY_COMMENTS);
    }

    /**
     * An image to send: url is its storage object id, jid the user a card shows (may be null), path
     * the local file, comments may be null.
     */
    public ImageContent(String url, String jid, String path, JSONArray comments) {
        this.json = new JSONObject();
        try {
            json.put(KEY_URL, url);
            json.put(KEY_JID, jid);
            json.put(KEY_COMMENTS, comments);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        this.url = url;
        this.path = path;
        this.comments = comments;
    }

    /**
     * Never null: text that is not a JSON object gives empty fields.
     */
    public static ImageContent parse(String value) {
        JSONObject json = JsonUtil.parseObject(value);
        return new ImageContent(json != null ? json.optString(KEY_PATH) : null, json);
    }

    @Override
    public byte[] toBytes() {
        JSONObject sent = copy();
        sent.remove(KEY_PATH);
        return MsgBuilder.packPayload(sent, path);
    }

    @Override
    public String toContent() {
        JSONObject stored = copy();
        try {
            stored.put(KEY_PATH, path);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return stored.toString();
    }

    private JSONObject copy() {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
