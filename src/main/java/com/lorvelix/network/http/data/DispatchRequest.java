/*
 * Posts a net and jid pair to the dispatch endpoint at the comm URL, as JSON encrypted with the
 * protocol default key, and delivers the reply as DispatchInfo. Unlike the other requests it
 * returns no Call, so callers cannot cancel it.
 */
package com.lorvelix.network.http.data;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.lorvelix.components.common.network.CommonNetWorkListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.entity.DispatchInfo;
import com.lorvelix.network.http.NetworkManager;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.api.HttpApis.ImApi;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.urls.UrlConfig;
import com.lorvelix.util.Rc4Cipher;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class DispatchRequest extends BaseRequest {

    private ImApi service = RestClient.createServiceWithTimeout(UrlConfig.getCommUrl(), ImApi.class, -1L, false);

    public void dispatch(int net, String jid, NetCallback<DispatchInfo, String> callback){

        // The same default key is stored for BaseRequest, so the response is decrypted with it on
        // both decode attempts.
        setRc4Key(Protocol.getDefaultKey());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("net", net);
            jsonObject.put("jid", jid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For net 1 and jid "a", the plaintext is {"net":1,"jid":"a"}, encoded in the platform
        // default charset before encryption.
        byte[] body = Rc4Cipher.encrypt(jsonObject.toString().getBytes(), Protocol.getDefaultKey());
        RequestBody data = RequestBody.create(MediaType.parse("application/json"), body);
        Call<ResponseBody> dispatchCall = service.dispatchIm("android", "android", UrlConfig.getVersion(), data);

        setOnNetworkListener(new CommonNetWorkListener<>(callback, DispatchInfo.class, String.class));
        NetworkManager.getInstance().execute(this, dispatchCall);
    }
}
