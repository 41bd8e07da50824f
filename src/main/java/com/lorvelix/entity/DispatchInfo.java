package com.lorvelix.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The IM dispatch reply: the message routers to connect to, in order of preference. Kept in the
 * config prefs with Java serialization, so it and its entries are Serializable.
 */
public class DispatchInfo implements Serializable {

    @SerializedName("msg_routers")
    public List<DispatchEntity> msgRouters;

    public static class DispatchEntity implements Serializable {
        public String ip;
        public int port;
    }
}
