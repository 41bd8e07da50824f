/*
 * Notification switches held as the server's ints in private fields, which Gson still fills by
 * reflection. They are exposed through setters that take booleans and write back 1 or 0.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

public class Setting {

    /**
     * Returns the raw int, unlike the other getters, so a value other than 0 or 1 reaches the
     * caller unchanged.
     */
    public int getReceiveNotify() {
        return receiveNotify;
    }

    public void setReceiveNotify(boolean receiveNotify) {
        this.receiveNotify = receiveNotify ? 1 : 0;
    }

    /**
     * As in the other boolean getters, only exactly 1 counts as true; 0, 2 or -1 all read as
     * false.
     */
    public boolean getNotifyDetail() {
        return notifyDetail == 1;
    }

    public void setNotifyDetail(boolean notifyDetail) {
        this.notifyDetail = notifyDetail ? 1 : 0;
    }

    public boolean getNotifySound() {
        return notifySound == 1;
    }

    public void setNotifySound(boolean notifySound) {
        this.notifySound = notifySound ? 1 : 0;
    }

    public boolean getNotifyVibrate() {
        return notifyVibrate == 1;
    }

    public void setNotifyVibrate(boolean notifyVibrate) {
        this.notifyVibrate = notifyVibrate ? 1 : 0;
    }

    public boolean getNoDistub() {
        return noDistub == 1;
    }

    public void setNoDistub(boolean noDistub) {
        this.noDistub = noDistub ? 1 : 0;
    }

    @SerializedName("notify_notify")
    private int receiveNotify;//是否接收通知 0-不接收，1-接收

    @SerializedName("notify_detail")
    private int notifyDetail;//是否显示此细节 0-不显示， 1-显示

    @SerializedName("notify_sound")
    private int notifySound;//是否响应铃声 0-不响应，1-响应

    @SerializedName("notify_vibrate")
    private int notifyVibrate;//是否震动 0-不震动，1-震动

    /**
     * Holds 1 or 0 once setNoDistub has run; until then it holds whatever the server sent.
     */
    @SerializedName("no_disturb")
    private int noDistub;//免打扰

    @SerializedName("jid")
    public String jid;

    @SerializedName("mtime")
    public String time;
}
