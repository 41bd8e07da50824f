/*
 * Exchanges an authorization code for WXTokenInfo and refreshes it later. Both methods wrap the
 * callback in a CommonNetWorkListener that parses WXTokenInfo on success and String on error,
 * register it on this request, and pass the API call to NetworkManager.
 */
package com.lorvelix.network.http.data;

import com.lorvelix.components.common.network.CommonNetWorkListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.network.http.NetworkManager;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.api.HttpApis.WeixinApi;
import com.lorvelix.network.http.data.result.WXTokenInfo;

/**
 * Talks to WeChat's sns endpoints, independent of UrlConfig; the system property
 * "lorvelix.weixin.url" can replace the base. Every instance builds its own service.
 */
public class WeChatRequest extends BaseRequest {

    private WeixinApi api = RestClient.createService(System.getProperty("lorvelix.weixin.url", "https://api.weixin.qq.com/sns/"), WeixinApi.class);

    public void getAccessToken(String code, NetCallback<WXTokenInfo, String> cb) {
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, WXTokenInfo.class, String.class);
        setOnNetworkListener(listener);
        // Nothing is returned, so unlike the group and room requests, callers get no handle on the
        // call to cancel it.
        NetworkManager.getInstance().execute(this, api.getAccessToken(code));
    }

    public void refreshAccessToken(String refreshToken, NetCallback<WXTokenInfo, String> cb) {
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, WXTokenInfo.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, api.refreshAccessToken(refreshToken));
    }

}
