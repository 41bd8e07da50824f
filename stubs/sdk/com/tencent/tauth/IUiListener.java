// Stand-in for the QQ SDK's IUiListener: the QQ app is not on this machine; this is the callback
// type the share calls report to.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
