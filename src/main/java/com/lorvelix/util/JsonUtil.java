package com.lorvelix.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = "JsonUtil";

    /**
     * The parsed object, or null when the text is empty or not a JSON object.
     */
    public static JSONObject parseObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Logger.warn(TAG, "not a json object: " + text);
            return null;
        }
    }

    /**
     * Logs the text, indented when isJson and it parses as an object or array; otherwise as it
     * is.
     */
    public static void logJson(String text, boolean isJson) {
        String out = text;
        if (isJson && text != null) {
            try {
                String trimmed = text.trim();
                if (trimmed.startsWith("{")) {
                    out = new JSONObject(trimmed).toString(2);
                } else if (trimmed.startsWith("[")) {
                    out = new JSONArray(trimmed).toString(2);
                }
            } catch (JSONException e) {
                out = text;
            }
        }
        Logger.info(TAG, out);
    }
}
