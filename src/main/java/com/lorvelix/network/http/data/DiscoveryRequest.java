/*
 * Keeps one process-wide instance that fetches the discovery ranking from the service at the happy
 * URL and delivers it as DiscoveryResult. Because every caller shares this instance, each
 * fetchDiscovery replaces both the listener that BaseRequest reads when a response is parsed and
 * the decoded response state.
 */
package com.lorvelix.network.http.data;

import okhttp3.ResponseBody;

import com.lorvelix.components.common.network.CommonNetWorkListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.network.http.NetworkManager;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.api.HttpApis.DiscoverApi;
import com.lorvelix.network.http.data.result.DiscoveryResult;
import com.lorvelix.urls.UrlConfig;

import retrofit2.Call;

public class DiscoveryRequest extends BaseRequest {


    /**
     * Volatile, so the unlocked check in getInstance never sees a reference to a partly
     * constructed object.
     */
    private static volatile DiscoveryRequest instance;
    private static DiscoverApi service;

    public static DiscoveryRequest getInstance(){
        if(instance == null){
            synchronized (DiscoveryRequest.class){
                if(instance == null)
                    instance = new DiscoveryRequest();
            }
        }
        return instance;
    }

    private DiscoveryRequest(){
        // The service is static and built once, under the same class lock as the instance.
        if(service == null){
            synchronized (DiscoveryRequest.class){
                if(null == service)
                    service = RestClient.createService(UrlConfig.getHappyUrl(), DiscoverApi.class);
            }
        }
    }

    public Call fetchDiscovery(NetCallback<DiscoveryResult, String> callback){
        Call<ResponseBody> check = service.getDiscoverRank();
        setOnNetworkListener(new CommonNetWorkListener<>(callback, DiscoveryResult.class, String.class));
        NetworkManager.getInstance().execute(this, check);
        return check;
    }
}
