/*
 * Receives the result intents the WX open SDK sends back to the app and hands them to the shared
 * API held by ThirdPartyAuth, which calls back onResp. Each response first goes to ThirdPartyAuth.
 * Then, by error code, the cached token is cleared or a successful response is forwarded to the
 * registered protocol handler. The activity always finishes afterwards.
 */
package com.lorvelix.happy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.session.ThirdPartyAuth;
import com.lorvelix.util.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    String tag = WXEntryActivity.class.getSimpleName();

    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(tag, "onCreate");
        super.onCreate(savedInstanceState);
        handleWXIntent();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.verbose(tag, "onNewIntent");
        super.onNewIntent(intent);
        // handleWXIntent reads getIntent, which would otherwise still return the first intent.
        setIntent(intent);
        handleWXIntent();
    }

    private void handleWXIntent() {
        // The SDK parses the intent and calls onReq or onResp on this activity.
        ThirdPartyAuth.getInstance().getWXApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.verbose(tag, "onResp WX");
        ThirdPartyAuth.getInstance().handleResponse(baseResp);

        // Any other error code only reaches handleResponse.
        switch (baseResp.errCode) {
        case -6:
            ThirdPartyAuth.getInstance().clearTokenCache();
            break;
        case BaseResp.ErrCode.ERR_OK:
            ProtocolHandlers.getInstance().wxRespHandler.onWXResp(baseResp);
            break;
        }
        finish();
    }
}
