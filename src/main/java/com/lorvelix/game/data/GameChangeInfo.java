/*
 * Holds only the game id, read from the JSON key game_id.
 */
package com.lorvelix.game.data;

import com.google.gson.annotations.SerializedName;

public class GameChangeInfo {

    @SerializedName("game_id")
    public String gameId;

}
