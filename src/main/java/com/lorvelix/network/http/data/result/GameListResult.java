/*
 * BaseResult wrapping the GameList found under "game_list".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

public class GameListResult extends BaseResult {

    @SerializedName("game_list")
    public GameList game_list;
}
