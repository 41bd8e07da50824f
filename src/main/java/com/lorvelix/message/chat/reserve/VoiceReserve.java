package com.lorvelix.message.chat.reserve;

/**
 * The reserve of a voice message: the jid of the chat it is sent to.
 */
public class VoiceReserve extends ChatReserve {

    private static final String KEY_JID = "jid";

    public VoiceReserve(String jid) {
        put(KEY_JID, jid);
    }
}
