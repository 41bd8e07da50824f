// Stand-in for the Weibo SDK's WeiboAuthListener: the Weibo app is not on this machine; the
// callback a share/authorisation request reports to.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
