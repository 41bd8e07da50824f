/*
 * Sends an arbitrary GET, PUT, POST or DELETE through a DynamicUrlApi service. request builds a
 * full URL from an optional protocol, an optional domain and a path, picks the API method by verb,
 * then registers the listener and hands the call to NetworkManager.
 */
package com.lorvelix.network.http.data;

import android.text.TextUtils;

import okhttp3.ResponseBody;

import com.lorvelix.urls.UrlConfig;
import com.lorvelix.callback.RequestListener;
import com.lorvelix.network.http.NetworkManager;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.api.HttpApis.DynamicUrlApi;

import retrofit2.Call;

public class GenericRequest extends BaseRequest {

    private DynamicUrlApi api;

    public GenericRequest() {
        api = RestClient.createService(UrlConfig.getHappyUrl(), DynamicUrlApi.class);
    }

    public void request(String method, String protocol, String domain, String path, String body, RequestListener listener) {
        /*
        schemes 支持
        http, https

        路径可能是 "/config"，也可能是 "config"
        注意处理这两种情况
         */
        if (!TextUtils.isEmpty(path) && path.startsWith("/")) path = path.replaceFirst("/", "");
        // Only the first "/" is stripped, so "/config" and "config" both become "config". With
        // neither protocol nor domain, the getHappyUrl base is kept.
        String requestURL = UrlConfig.getHappyUrl() + path;
        if (!TextUtils.isEmpty(protocol) && TextUtils.isEmpty(domain)) {
            if ("https".equals(protocol.toLowerCase())) {
                requestURL = UrlConfig.getAppUrl() + path;
            }
        } else if (TextUtils.isEmpty(protocol) && !TextUtils.isEmpty(domain)) {
            requestURL = "http://" + domain + "/" + path;
        } else if (!TextUtils.isEmpty(protocol) && !TextUtils.isEmpty(domain)) {
            requestURL = protocol + "://" + domain + "/" + path;
        }
        Call<ResponseBody> call = null;
        // The verb match ignores case. Any other verb leaves call null, so nothing is sent and the
        // listener is never registered.
        if ("get".equals(method.toLowerCase())) {
            call = api.getByUrl(requestURL);
        } else if ("put".equals(method.toLowerCase())) {
            call = api.putByUrl(requestURL, body);
        } else if ("post".equals(method.toLowerCase())) {
            call = api.postByUrl(requestURL, body);
        } else if ("delete".equals(method.toLowerCase())) {
            call = api.deleteByUrl(requestURL);
        }

        if (call != null) {
            setOnNetworkListener(listener);
            NetworkManager.getInstance().execute(this, call);
        }
    }

}
