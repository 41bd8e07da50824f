/*
 * Bundles nineteen fields so they can be passed between Android components as a Parcelable:
 * message ids, URLs, JSON strings, jid and gid, and int flags. writeToParcel and createFromParcel
 * must list the fields in exactly the same order and with matching types, because a Parcel is read
 * back by position. Most fields are public and also have accessors; isThum and isPrivate are
 * private and are reached only through their accessors or the parcel.
 */
package com.lorvelix.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FinalPage implements Parcelable {
    public static final int FROM_PUB_ALBUM = 1;
    public static final int FROM_PRI_ALBUM = 2;
    public static final int FROM_AVATAR = 3;
    public static final int FROM_CHATBG = 4;
    public static final int FROM_LOGO = 5;

    public int isMySelf;
    public String jsonStr;
    public int mailType;
    public int mode;
    public long msgRid;
    public String url;
    public int albumMode;
    public long id;
    public int readDestory;
    public String jid;
    public String gid;
    public String jsonStr1;
    public String thumbUrl;
    public int isComment;
    public int from;
    /**
     * Private, unlike the other fields, yet still written to and read from the parcel like the
     * rest.
     */
    private int isThum;
    private int isPrivate;
    public int avatatId;
    public int enableComment;

    public int getEnableComment() {
        return enableComment;
    }

    public void setEnableComment(int enableComment) {
        this.enableComment = enableComment;
    }

    public int getAvatatId() {
        return avatatId;
    }

    public void setAvatatId(int avatatId) {
        this.avatatId = avatatId;
    }


    public String getJid() {
        return jid;
    }

    public int getIsThum() {
        return isThum;
    }

    public void setIsThum(int isThum) {
        this.isThum = isThum;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getGid() {
        return gid;
    }

    public int getFrom() {
        return from;
    }

    public int getIsComment() {
        return isComment;
    }

    public void setIsComment(int isComment) {
        this.isComment = isComment;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public int getAlbumMode() {
        return albumMode;
    }

    public int getReadDestory() {
        return readDestory;
    }

    public void setReadDestory(int readDestory) {
        this.readDestory = readDestory;
    }

    public void setAlbumMode(int albumMode) {
        this.albumMode = albumMode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public int getMailType() {
        return mailType;
    }

    public void setMailType(int mailType) {
        this.mailType = mailType;
    }

    public long getMsgRid() {
        return msgRid;
    }

    public void setMsgRid(long msgRid) {
        this.msgRid = msgRid;
    }

    public int getIsMySelf() {
        return isMySelf;
    }

    public void setIsMySelf(int isMySelf) {
        this.isMySelf = isMySelf;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getJsonStr1() {
        return jsonStr1;
    }

    public void setJsonStr1(String jsonStr1) {
        this.jsonStr1 = jsonStr1;
    }


    @Override
    public int describeContents() {
        // Returning 0 tells Android the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here is the read order in createFromParcel, from isMySelf first to
        // enableComment last. Inserting a field in one list but not at the same spot in the other
        // shifts every later read, so an int could be read where a long was written.
        parcel.writeInt(isMySelf);
        // A null jsonStr is replaced in this object itself, so both this object and any copy read
        // back hold an empty string, never null. The other strings are written as they are and may
        // come back null.
        if (jsonStr == null) jsonStr = "";
        parcel.writeString(jsonStr);
        parcel.writeInt(mailType);
        parcel.writeInt(mode);
        // msgRid and id are longs and must be read back with readLong, not readInt.
        parcel.writeLong(msgRid);
        parcel.writeString(url);
        parcel.writeInt(albumMode);
        parcel.writeLong(id);
        parcel.writeInt(readDestory);
        parcel.writeString(jid);
        parcel.writeString(gid);
        parcel.writeString(jsonStr1);
        parcel.writeString(thumbUrl);
        parcel.writeInt(isComment);
        parcel.writeInt(from);
        parcel.writeInt(isThum);
        parcel.writeInt(isPrivate);
        parcel.writeInt(avatatId);
        parcel.writeInt(enableComment);
    }


    /**
     * Required static field that Android uses to rebuild FinalPage objects and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<FinalPage> CREATOR = new Parcelable.Creator<FinalPage>() {

        @Override
        public FinalPage createFromParcel(Parcel parcel) {
            // Starts from the implicit no-argument constructor and sets fields directly, including
            // the private isThum and isPrivate, which is allowed from inside the class.
            FinalPage finalPage = new FinalPage();
            finalPage.isMySelf = parcel.readInt();
            finalPage.jsonStr = parcel.readString();
            finalPage.mailType = parcel.readInt();
            finalPage.mode = parcel.readInt();
            finalPage.msgRid = parcel.readLong();
            finalPage.url = parcel.readString();
            finalPage.albumMode = parcel.readInt();
            finalPage.id = parcel.readLong();
            finalPage.readDestory = parcel.readInt();
            finalPage.jid = parcel.readString();
            finalPage.gid = parcel.readString();
            finalPage.jsonStr1 = parcel.readString();
            finalPage.thumbUrl = parcel.readString();
            finalPage.isComment = parcel.readInt();
            finalPage.from = parcel.readInt();
            finalPage.isThum = parcel.readInt();
            finalPage.isPrivate = parcel.readInt();
            finalPage.avatatId = parcel.readInt();
            finalPage.enableComment = parcel.readInt();
            return finalPage;
        }

        @Override
        public FinalPage[] newArray(int i) {
            // Returns an array of nulls of the requested length, which Android then fills.
            return new FinalPage[i];
        }
    };
}
