// Stand-in for the QQ SDK's Tencent class: the QQ app is not on this machine, so every share is
// answered as with QQ absent: the listener gets onError and nothing is sent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private static final int ERROR_QQ_NOT_INSTALLED = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Returns true when the result belonged to a pending QQ request; with QQ absent there is none.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportAbsent(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportAbsent(listener);
    }

    private void reportAbsent(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "appId " + appId));
        }
    }
}
