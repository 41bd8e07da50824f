// Stand-in for the Weibo SDK's ImageObject: the Weibo app is not on this machine; the image part
// of a share message (the app only passes it through).
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {
}
