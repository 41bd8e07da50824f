// Stand-in for the QQ SDK's activity-result forwarder (kept under the short name the app calls):
// the QQ app is not on this machine, so no QQ request can be pending and no result is handled.
package com.tencent.tauth;

import android.content.Intent;

public class c_2 {

    /**
     * Returns true when the result belonged to a pending QQ request; with QQ absent there is none.
     */
    public static boolean a(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
