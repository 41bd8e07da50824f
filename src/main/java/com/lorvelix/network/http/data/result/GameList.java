/*
 * Serializable game page: an int totalcount and the GameListInfo entries under "list".
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GameList implements Serializable {

    @SerializedName("totalcount")
    public int totalcount;

    @SerializedName("list")
    public List<GameListInfo> list;

}
