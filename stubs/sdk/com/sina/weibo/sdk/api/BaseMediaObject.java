// Stand-in for the Weibo SDK's BaseMediaObject: the Weibo app is not on this machine; the common
// fields of a media object in a share message.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {

    public String actionUrl;
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
}
