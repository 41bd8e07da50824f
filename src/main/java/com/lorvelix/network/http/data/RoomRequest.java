/*
 * Wraps the room endpoints of a RoomApi service that is created once against getWebUrl and kept in
 * a static field. Read methods pass ids, coordinates or paging values straight to the API. Write
 * methods build a small JSON object by hand and send it as an application/json body. Every method
 * then wraps the callback in a CommonNetWorkListener for its result class with String errors,
 * registers it, hands the request to NetworkManager and returns the Retrofit call.
 */
package com.lorvelix.network.http.data;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;

import com.lorvelix.components.common.network.CommonNetWorkListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.urls.UrlConfig;
import com.lorvelix.network.http.NetworkManager;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.api.HttpApis.RoomApi;
import com.lorvelix.network.http.data.result.BroadcastResponseResult;
import com.lorvelix.network.http.data.result.KickRoommateCostResult;
import com.lorvelix.network.http.data.result.RoomFansResult;
import com.lorvelix.network.http.data.result.RoomResponseData;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RoomRequest extends BaseRequest {

    /**
     * Volatile, so the double-checked read in getInstance sees a fully constructed object.
     */
    private static volatile RoomRequest instance;
    private static RoomApi api;

    /**
     * Callers of getInstance share one RoomRequest. Because the constructor is public, separate
     * instances can also be made, and all of them use the static api.
     */
    public static RoomRequest getInstance() {
        if (instance == null) {
            synchronized (RoomRequest.class) {
                if (instance == null) {
                    instance = new RoomRequest();
                }
            }
        }
        return instance;
    }

    public RoomRequest() {
        // Locks on the same class monitor as getInstance. The first constructor to run creates the
        // service, and later ones reuse it.
        if (api == null) {
            synchronized (RoomRequest.class) {
                if (api == null) {
                    api = RestClient.createService(UrlConfig.getWebUrl(), RoomApi.class);
                }
            }
        }
    }

    public Call getRoomList(NetCallback<RoomResponseData, String> cb) {
        Call<ResponseBody> call = api.getHotRooms();
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, RoomResponseData.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call getNearbyRooms(Double latitude, Double longitude, NetCallback<RoomResponseData, String> cb) {
        // The boxed Double coordinates are passed straight to getNearbyRooms; the reply shares
        // RoomResponseData with getRoomList.
        Call<ResponseBody> call = api.getNearbyRooms(latitude, longitude);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, RoomResponseData.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call getBroadcast(String jid, NetCallback<BroadcastResponseResult, String> cb) {
        Call<ResponseBody> call = api.getGlobalRoomLists(jid);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, BroadcastResponseResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call getBroadcastPage(String jid, int page, int count, NetCallback<BroadcastResponseResult, String> cb) {
        // Uses the same result type as getBroadcast but a different endpoint, with page and count
        // passed through unchanged.
        Call<ResponseBody> call = api.getBroadcastListPage(jid, page, count);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, BroadcastResponseResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call enterRoom(long room_id, NetCallback<BaseResult, String> cb) {
        // Sent as {"roomid": room_id}, for example {"roomid":7}, whereas updateRoom uses the key
        // "room_id". A JSONException is only printed.
        JSONObject json = new JSONObject();
        try {
            json.put("roomid", room_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString().getBytes());
        Call<ResponseBody> call = api.focusRoom(body);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, BaseResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call leaveRoom(long room_id, NetCallback<BaseResult, String> cb) {
        JSONObject json = new JSONObject();
        try {
            json.put("roomid", room_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString().getBytes());
        // Builds the same {"roomid": ...} body as enterRoom; only the endpoint, unfocusRoom,
        // differs.
        Call<ResponseBody> call = api.unfocusRoom(body);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, BaseResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call updateRoom(String roomid, String[] keys, String[] values, NetCallback<BaseResult, String> cb) {
        JSONObject json = new JSONObject();
        try {
            json.put("room_id", roomid);
            // Keys and values are paired by index, so values needs at least keys.length entries or
            // an ArrayIndexOutOfBoundsException escapes before any request is made. Extra values
            // are ignored, and a key of "room_id" overwrites the id put above. For example, "7",
            // {"name"} and {"Lobby"} give {"room_id":"7","name":"Lobby"}.
            for (int i = 0; i < keys.length; i++) {
                json.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString().getBytes());
        Call<ResponseBody> call = api.updateRoom(body);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, BaseResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;

    }

    /**
     * Single-field form of updateRoom, with the same endpoint and the same body shape but one key
     * and one value.
     */
    public Call updateRoomField(String roomid, String key, String value, NetCallback<BaseResult, String> cb) {
        JSONObject json = new JSONObject();
        try {
            json.put("room_id", roomid);
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString().getBytes());
        Call<ResponseBody> call = api.updateRoom(body);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, BaseResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call getRoomFans(long room_id, int page, int pageSize, NetCallback<RoomFansResult, String> cb) {
        // room_id, page and pageSize go to getRoomFollowers as given, and results parse into
        // RoomFansResult.
        Call<ResponseBody> call = api.getRoomFollowers(room_id, page, pageSize);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, RoomFansResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call kickRoommate(String to_jid, NetCallback<KickRoommateCostResult, String> cb) {
        JSONObject json = new JSONObject();
        try {
            json.put("to_jid", to_jid);
            // The body always carries type 0 next to the target's to_jid. The reply parses as
            // KickRoommateCostResult rather than BaseResult.
            json.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString().getBytes());
        Call<ResponseBody> call = api.kickManager(body);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, KickRoommateCostResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

}
