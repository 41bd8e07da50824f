/*
 * Game statistics response. game_data holds a player's play count and win and escape rates as
 * strings, followed by per-role figures and a history of games.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WerewolfDetail extends BaseResult{

    /**
     * Read by the field name, as are the unannotated fields below.
     */
    public GameData game_data;

    public class GameData {

        public String jid;

        @SerializedName("game_id")
        public String gameId;

        @SerializedName("play_count")
        public String playCount;

        @SerializedName("win_rate")
        public String winRate;

        @SerializedName("escape_rate")
        public String escapeRate;

        public ArrayList<Role> role_data;

        public ArrayList<History> history_data;
    }

    /**
     * Inner Role local to this response, a different class from com.lorvelix.entity.Role; its role
     * field is an int code.
     */
    public class Role {

        public int role;

        public int play_count;

        public String win_rate;
    }

    public class History {

        public String ctime;

        public int role;

        public int result;

        public String win_rate;

        public String honor;
    }
}
