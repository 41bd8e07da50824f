/*
 * An Action whose JSON form carries the seat number under seat_no.
 */
package com.lorvelix.game.data;

import com.google.gson.annotations.SerializedName;

public class SeatReq extends Action {

    @SerializedName("seat_no")
    public int seatNum;

}
