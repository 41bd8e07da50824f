/*
 * Serializable model of one building, carried by BuildingList and BuildingResult; every field
 * stays a string, coordinates lat and lng included.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BuildInfo implements Serializable {

    @SerializedName("is_open")
    public String is_open;

    @SerializedName("jid")
    public String jid;

    @SerializedName("build_id")
    public String build_id;

    @SerializedName("city_id")
    public  String city_id;

    @SerializedName("build_name")
    public String build_name;

    /**
     * Coordinates arrive as strings, so any numeric use needs parsing first.
     */
    @SerializedName("lat")
    public String lat;

    @SerializedName("lng")
    public String lng;

    @SerializedName("audit_stat")
    public String audit_stat;

    @SerializedName("alias")
    public String alias;

    @SerializedName("ctime")
    public String ctime;

    @SerializedName("open_time")
    public String open_time;

}
