/*
 * Chat message shown in the game, read from the JSON keys type, userinfo and content. Chat type 0
 * is a system message and 1 is a text message; VIP_0 to VIP_3 are level constants.
 */
package com.lorvelix.game.data;

import android.text.TextUtils;

import com.lorvelix.network.http.data.result.SUserInfo;
import com.google.gson.annotations.SerializedName;

public class CommonShowMsg extends Action {

    public static final int CHAT_TYPE_SYS = 0;
    public static final int CHAT_TYPE_TXT = 1;

    public static final int VIP_0 = 0;
    public static final int VIP_1 = 1;
    public static final int VIP_2 = 2;
    public static final int VIP_3 = 3;

    @SerializedName("type")
    public int chatType;

    @SerializedName("userinfo")
    public SUserInfo userInfo;

    @SerializedName("content")
    public ChatBody chatBody;

    /**
     * True only when the sender info is present and gender is exactly "m". Null info, an empty
     * gender or any other value gives false.
     */
    public boolean isMale() {
        return userInfo != null && !TextUtils.isEmpty(userInfo.gender) && userInfo.gender.equals("m");
    }

    /**
     * Message content; audio_length maps to audioLength, and nothing here checks which fields are
     * filled.
     */
    public static class ChatBody {
        public String message;
        public String text;
        public String img;
        public String audio;
        @SerializedName("audio_length")
        public int audioLength;
    }

}
