/*
 * Requests the trade activity list from the service at the main URL. The reply is parsed as
 * BaseActivityResult, with String errors, and passed to the caller's callback through
 * BaseRequest's shared response handling.
 */
package com.lorvelix.network.http.data;

import okhttp3.ResponseBody;

import com.lorvelix.components.common.network.CommonNetWorkListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.network.http.NetworkManager;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.api.HttpApis.TradeActApi;
import com.lorvelix.network.http.data.result.BaseActivityResult;
import com.lorvelix.urls.UrlConfig;

import retrofit2.Call;

public class ActivityRequest extends BaseRequest {

    TradeActApi api = RestClient.createService(UrlConfig.getMainUrl(), TradeActApi.class);

    public Call fetchActivities(NetCallback<BaseActivityResult, String> callback){
        Call<ResponseBody> actCall = api.getTradeActList();
        // Stored before execute, because BaseRequest reads this listener only when the response is
        // parsed.
        setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseActivityResult.class, String.class));
        NetworkManager.getInstance().execute(this, actCall);
        return actCall;
    }
}
