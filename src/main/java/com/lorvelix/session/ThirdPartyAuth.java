/*
 * Provides the WeChat, Weibo share and Tencent SDK clients and manages the WeChat login token.
 * requestWXToken uses getTokenState to decide whether to return the cached token, refresh it, or
 * start a new WeChat authorization. The authorization result comes back later through
 * handleResponse, which exchanges the code for a token. handleTokenResult stamps and stores each
 * token in ObjectCache and completes the one pending caller held in the callback field, which is
 * cleared after every outcome.
 */
package com.lorvelix.session;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.common.prefs.ObjectCache;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.network.http.data.WeChatRequest;
import com.lorvelix.network.http.data.result.WXTokenInfo;
import com.lorvelix.util.TcLogger;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyAuth {

    private static volatile ThirdPartyAuth instance;

    /**
     * Reads the app's version name, which is saved with each token so getTokenState can force a
     * new login after an app update. It falls back to "1.1.0" if the package lookup fails.
     */
    private ThirdPartyAuth() {
        try {
            PackageManager pm = QDApplication.getAppContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo(QDApplication.getAppContext().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "1.1.0";
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * threads that skip the lock.
     */
    public static ThirdPartyAuth getInstance() {
        if (instance == null) {
            synchronized (ThirdPartyAuth.class) {
                if (instance == null) {
                    instance = new ThirdPartyAuth();
                }
            }
        }
        return instance;
    }

    private WXTokenInfo tokenInfo;
    private WeChatRequest tokenRequest;
    private String versionName;

    /**
     * Handles the responses the WeChat SDK delivers after sendReq. An auth response with ERR_OK
     * exchanges its code for a token, and any other auth code or unknown response fails the
     * pending callback. A pay response posts 1 to wxPayHandler without reading its fields.
     */
    public void handleResponse(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            // send auth result
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                tokenRequest = new WeChatRequest();
                tokenRequest.getAccessToken(resp.code, new NetCallback<WXTokenInfo, String>() {
                    @Override
                    public void onFailed(String errorInfo) {
                        handleFailure(errorInfo);
                    }

                    @Override
                    public void onSuccess(WXTokenInfo result) {
                        handleSuccess(result);
                    }

                    public void handleSuccess(WXTokenInfo result) {
                        handleTokenResult(result);
                    }

                    public void handleFailure(String error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                        android.util.Log.i("ssssss", "null--getWXToken");
                        // Clearing the field after each outcome keeps a later request from
                        // reaching a caller that has already been answered.
                        callback = null;
                    }
                });
            } else {
                if (callback != null) {
                    callback.onFailed(null);
                }
                android.util.Log.i("ssssss", "null--getWXToken");
                callback = null;
            }
        } else if (baseResp instanceof PayResp) {
            // pay result
            PayResp payResp = (PayResp) baseResp;
            ProtocolHandlers.getInstance().wxPayHandler.post(Integer.valueOf(1));
        } else {
            if (callback != null) {
                callback.onFailed(null);
            }
            android.util.Log.i("ssssss", "null--getWXToken");
            callback = null;
        }
    }

    /**
     * A token without a unionId counts as failure and wipes the stored token. refreshTokenTime is
     * reset only when there was no token or the refresh token changed, so refreshing with the same
     * refresh token keeps the original 25-day window running.
     */
    private void handleTokenResult(WXTokenInfo result) {
        if (result != null && !TextUtils.isEmpty(result.unionId)) {
            if (tokenInfo == null || !tokenInfo.refreshToken.equals(result.refreshToken)) {
                result.refreshTokenTime = System.currentTimeMillis();
            }
            tokenInfo = result;
            tokenInfo.updateTime = System.currentTimeMillis();
            tokenInfo.versionName = versionName;
            ObjectCache.getInstance().put(tokenInfo);
            if (callback != null) {
                callback.onSuccess(result);
            }
            android.util.Log.i("ssssss", "null--handleResult");
            callback = null;
        } else {
            ObjectCache.getInstance().remove(WXTokenInfo.class);
            tokenInfo = null;
            if (callback != null) {
                callback.onFailed("request openid failed!");
            }
            android.util.Log.i("ssssss", "null--removeCache");
            callback = null;
        }
    }

    /**
     * for fetching wx token
     */
    private NetCallback<WXTokenInfo, String> callback;
    private IWXAPI wxApi;
    private IWeiboShareAPI weiboApi;
    private Tencent tencentApi;

    /**
     * Case 1 answers at once without touching the callback field. Cases 0 and 2 store it, so a
     * second request made while one is pending replaces the first caller's callback.
     */
    public void requestWXToken(NetCallback<WXTokenInfo, String> callback) {
        int state = getTokenState();

        switch (state) {
            case 0:
                sendWXAuthRequest(callback);
                break;
            case 1:
                callback.onSuccess(tokenInfo);
                break;
            case 2:
                this.tokenRequest = new WeChatRequest();
                this.callback = callback;
                tokenRequest.refreshAccessToken(tokenInfo.refreshToken, new NetCallback<WXTokenInfo, String>() {
                    @Override
                    public void onFailed(String errorInfo) {
                        handleFailure(errorInfo);
                    }

                    @Override
                    public void onSuccess(WXTokenInfo result) {
                        handleSuccess(result);
                    }

                    public void handleSuccess(WXTokenInfo result) {
                        if (tokenInfo != null) {
                            // Carries the unionId over from the current token so
                            // handleTokenResult, which needs a non-empty unionId, can accept the
                            // refreshed token.
                            result.unionId = tokenInfo.unionId;
                        }
                        handleTokenResult(result);
                    }

                    public void handleFailure(String error) {
                        // A failed refresh drops the token entirely, so the next requestWXToken
                        // starts a new authorization.
                        ObjectCache.getInstance().remove(WXTokenInfo.class);
                        tokenInfo = null;
                        if (ThirdPartyAuth.this.callback != null) {
                            ThirdPartyAuth.this.callback.onFailed(error);
                        }
                        android.util.Log.i("ssssss", "null--refreshWXToken");
                        ThirdPartyAuth.this.callback = null;
                    }
                });
                break;
        }
    }

    /**
     * Only sends the request; the answer arrives asynchronously through handleResponse.
     */
    private void sendWXAuthRequest(NetCallback<WXTokenInfo, String> callback) {
        this.callback = callback;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "qd_fun_token";
        ThirdPartyAuth.getInstance().getWXApi().sendReq(req);
    }

    public void clearTokenCache() {
        tokenInfo = null;
        ObjectCache.getInstance().remove(WXTokenInfo.class);
    }

    /**
     * Returns 0 when a new authorization is needed, 1 when the cached token can be used and 2 when
     * it must be refreshed. The token is loaded from ObjectCache on first use.
     */
    public int getTokenState() {
        if (tokenInfo == null) {
            tokenInfo = ObjectCache.getInstance().get(WXTokenInfo.class);
        }
        if (tokenInfo != null) {
            // Expiry compares whole elapsed seconds with expiresIn. With expiresIn 7200, a token
            // updated 7,200,000 ms ago gives 7200 >= 7200 and is refreshed.
            if ((System.currentTimeMillis() - tokenInfo.updateTime) / 1000 >= tokenInfo.expiresIn) {
                // refresh token
                return 2;
            } else {
                // Integer division truncates to whole days, so 25 days and 23 hours still gives
                // 25. A new login is required only from 26 full days after refreshTokenTime.
                if ((System.currentTimeMillis() - tokenInfo.refreshTokenTime) / 1000 / 3600 / 24 > 25) {
                    // 25 days
                    // relogin
                    return 0;
                }
                if (!versionName.equals(tokenInfo.versionName)) {
                    return 0;
                }
                return 1;
            }
        }

        return 0;
    }

    /**
     * Created lazily. If creation throws, the exception is only logged, null is returned, and the
     * next call tries again.
     */
    public IWXAPI getWXApi() {
        if (wxApi == null) {
            try {
                wxApi = WXAPIFactory.createWXAPI(QDApplication.getAppContext(), "YOUR_WX_APP_ID", false);
                wxApi.registerApp("YOUR_WX_APP_ID");
            } catch (Exception e) {
                TcLogger.logDebug("getWXAPI-" + e.getMessage());
            }
        }
        return wxApi;
    }

    /**
     * Every listed key is required: JSONObject.getString throws JSONException for a missing key,
     * and the request is then never sent.
     */
    public void startWXPay(String dataStr) throws JSONException {
        JSONObject json = new JSONObject(dataStr);
        PayReq req = new PayReq();
        req.appId = json.getString("appid");
        req.partnerId = json.getString("partnerid");
        req.prepayId = json.getString("prepayid");
        req.packageValue = json.getString("package");
        req.nonceStr = json.getString("noncestr");
        req.timeStamp = json.getString("timestamp");
        req.sign = json.getString("sign");
        getWXApi().sendReq(req);
    }

    public IWeiboShareAPI getWeiboApi() {
        if (weiboApi == null) {
            weiboApi = WeiboShareSDK.createWeiboAPI(QDApplication.getAppContext(), "YOUR_WEIBO_APP_KEY");
            weiboApi.registerApp();
        }
        return weiboApi;
    }

    public Tencent getTencentApi() {
        if (tencentApi == null) {
            tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", QDApplication.getAppContext());
        }
        return tencentApi;
    }

}
