// Stand-in for the Weibo SDK's WebpageObject: the Weibo app is not on this machine; a web page
// shared as the media part of a message.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

    public String defaultText;
}
