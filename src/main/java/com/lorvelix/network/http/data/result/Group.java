/*
 * Serializable group record used by the group result classes, with ids, naming, state, member
 * limits and counts, top and notification settings, the member list and a QR code flag.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Group data
 */
public class Group implements Serializable {

    /**
     * Values for state; no constant here names 1.
     */
    public static final int STAT_NORMAL = 0;
    public static final int STAT_REPORTED = 2;
    public static final int STAT_DESTROYED = 3;

    @SerializedName("group_id")
    public long groupId;

    public String jid;

    public String name;

    public String cover;

    public String nickname;

    /**
     * type, maxMemberCount and qrCode start at 0, 50 and 1, which Gson keeps when their keys are
     * absent because it builds the object through the default constructor.
     */
    public int type = 0;

    public int state;

    @SerializedName("max_member_count")
    public int maxMemberCount =50;

    @SerializedName("member_count")
    public int memberCount;

    public int top;

    /**
     * The field and the key differ in spelling; the annotation decides the key.
     */
    @SerializedName("receive_notify")
    public int recieveNotify;

    public List<GroupMember> members;

    @SerializedName("qr_code")
    public int qrCode = 1;


}
