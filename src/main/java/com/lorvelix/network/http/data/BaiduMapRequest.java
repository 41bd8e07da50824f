/*
 * Looks up places near a coordinate. The constructor builds a MapApi service, using the system
 * property lorvelix.map.url as its base when it is set. searchPlace fills a query map, registers
 * the caller's listener and hands the call to the shared NetworkManager.
 */
package com.lorvelix.network.http.data;

import okhttp3.ResponseBody;

import com.lorvelix.callback.RequestListener;
import com.lorvelix.network.http.NetworkManager;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.api.HttpApis.MapApi;

import java.util.LinkedHashMap;

import retrofit2.Call;

public class BaiduMapRequest extends BaseRequest {

    private MapApi api;

    public BaiduMapRequest() {
        api = RestClient.createServiceWithTimeout(System.getProperty("lorvelix.map.url", "http://api.map.baidu.com/place/"), MapApi.class, -1l, false);
    }

    public void searchPlace(final Double latitude, final Double longitude, RequestListener listener) {
        LinkedHashMap params = new LinkedHashMap();
        params.put("ak", "YOUR_BAIDU_MAP_AK");
        params.put("output", "json");
        // Coordinates are joined as "lat,lng", so 39.9 and 116.4 give "39.9,116.4"; a null Double
        // prints as "null".
        params.put("location", latitude + "," + longitude);
        Call<ResponseBody> call = api.getAddrByLocation(params);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
    }

}
