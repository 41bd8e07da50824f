// Stand-in for the Weibo SDK's WeiboException: the Weibo app is not on this machine; the error a
// request reports.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
