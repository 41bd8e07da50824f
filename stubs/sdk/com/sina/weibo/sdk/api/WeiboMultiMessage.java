// Stand-in for the Weibo SDK's WeiboMultiMessage: the Weibo app is not on this machine; the parts
// of one share message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
