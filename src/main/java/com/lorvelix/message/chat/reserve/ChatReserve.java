package com.lorvelix.message.chat.reserve;

import com.lorvelix.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the reserve JSON of a message sent from a chat; the keys are those ReserveInfo reads.
 */
public abstract class ChatReserve {

    private JSONObject json = new JSONObject();

    protected void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public String build() {
        return json.toString();
    }
}
