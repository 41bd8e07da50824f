// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest: the Weibo app is not on this
// machine; the share request handed to IWeiboShareAPI.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

    public String transaction;
    public WeiboMultiMessage multiMessage;
}
