package com.lorvelix.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON object with chained puts; toString gives the compact text.
 */
public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    public JsonBuilder() {
    }

    public JsonBuilder put(String name, Object value) throws JSONException {
        json.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
