/*
 * Groups the game, room, gift and statistics calls against the service at the main URL. Apart from
 * fetchRoomByJid, which delegates, each method follows the same order: build query parameters or a
 * JSON body, register a CommonNetWorkListener typed to the expected result, hand the Retrofit Call
 * to NetworkManager, and return that Call so the caller can cancel it. All methods share this
 * instance's single listener field, which BaseRequest reads when a response is parsed. Starting a
 * second call on the same GameRequest therefore replaces the listener for any call whose response
 * has not yet been parsed.
 */
package com.lorvelix.network.http.data;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.lorvelix.components.common.network.CommonNetWorkListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.network.http.NetworkManager;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.api.HttpApis.GameApi;
import com.lorvelix.network.http.data.result.GameHomeInfoResult;
import com.lorvelix.network.http.data.result.GameListResult;
import com.lorvelix.network.http.data.result.GameServerResult;
import com.lorvelix.network.http.data.result.GiftInfoResult;
import com.lorvelix.network.http.data.result.RoomResponseData;
import com.lorvelix.network.http.data.result.SendGiftResult;
import com.lorvelix.network.http.data.result.WerewolfDetail;
import com.lorvelix.urls.UrlConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GameRequest extends BaseRequest {

    private final static String LOG_TAG = GameRequest.class.getSimpleName();

    private GameApi gameService = RestClient.createService(UrlConfig.getMainUrl(), GameApi.class);

    /**
     * Takes no parameters; the returned Call is the one already handed to NetworkManager, so
     * cancelling it stops this request.
     */
    public Call fetchGameList(NetCallback<GameListResult,String> callback){
        Call<ResponseBody> gameCall = gameService.getGameList();
        setOnNetworkListener(new CommonNetWorkListener<>(callback, GameListResult.class, String.class));
        NetworkManager.getInstance().execute(this, gameCall);
        return gameCall;
    }

    /**
     * Uses the getRoomGameList endpoint but parses the reply as GameHomeInfoResult.
     */
    public Call fetchGameHomeInfo(NetCallback<GameHomeInfoResult,String> callback){
        Call<ResponseBody> infoCall = gameService.getRoomGameList();
        setOnNetworkListener(new CommonNetWorkListener<>(callback, GameHomeInfoResult.class, String.class));
        NetworkManager.getInstance().execute(this, infoCall);
        return infoCall;
    }

    /**
     * Offset and limit are sent as strings in a LinkedHashMap that keeps their order; offset 20
     * and limit 10 give offset "20" then limit "10". The parameters match fetchRoomsPage, but the
     * endpoint is getFocusRoomList.
     */
    public Call fetchRoomsByOffset(int offset, int limit, NetCallback<RoomResponseData, String> callback){
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        Call<ResponseBody> roomCall = gameService.getFocusRoomList(params);
        setOnNetworkListener(new CommonNetWorkListener<>(callback, RoomResponseData.class, String.class));
        NetworkManager.getInstance().execute(this, roomCall);
        return roomCall;
    }

    /**
     * Pages through getRoomVisit with the same offset and limit map as fetchRoomsByOffset.
     */
    public Call fetchRoomsPage(int offset, int limit, NetCallback<RoomResponseData,String> callback){
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        Call<ResponseBody> roomPageCall = gameService.getRoomVisit(params);
        setOnNetworkListener(new CommonNetWorkListener<>(callback, RoomResponseData.class, String.class));
        NetworkManager.getInstance().execute(this, roomPageCall);
        return roomPageCall;
    }

    /**
     * Wraps one jid in a single-element list, so the body becomes a one-element JSON array such as
     * ["a"].
     */
    public Call fetchRoomByJid(String jid, NetCallback<RoomResponseData, String> callback ){
        List<String> list = new ArrayList<>();
        list.add(jid);
        return fetchRoomsByJids(list, callback);
    }

    public Call fetchRoomsByJids(List<String> jids, NetCallback<RoomResponseData, String> callback){
        // Each jid becomes an array element; for example, jids a and b give ["a","b"], which is
        // sent as an unencrypted JSON body.
        JSONArray jsonArray = new JSONArray(jids);
        byte[] body = jsonArray.toString().getBytes();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
        Call<ResponseBody> roomCall = gameService.getRoomInfos(requestBody);
        setOnNetworkListener(new CommonNetWorkListener<>(callback, RoomResponseData.class, String.class));
        NetworkManager.getInstance().execute(this, roomCall);
        return roomCall;
    }

    public Call fetchGiftList(NetCallback<GiftInfoResult, String> callback){
        Call<ResponseBody> giftCall = gameService.getGiftList(0,0,100);
        setOnNetworkListener(new CommonNetWorkListener<>(callback, GiftInfoResult.class, String.class));
        NetworkManager.getInstance().execute(this, giftCall);
        return giftCall;
    }

    /**
     * The number is sent as a string field while kind_id is numeric; errors are typed BaseResult
     * rather than the String used by the fetch methods.
     */
    public Call sendGift(String toJid, String number, long kind, NetCallback<SendGiftResult, BaseResult> callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("to_jid", toJid);
            jsonObject.put("number", number);
            jsonObject.put("kind_id",kind);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] body = jsonObject.toString().getBytes();
        RequestBody requestData = RequestBody.create(MediaType.parse("application/json"), body);
        Call<ResponseBody> call = gameService.giveGift(requestData);
        setOnNetworkListener(new CommonNetWorkListener<>(callback, SendGiftResult.class, BaseResult.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * Same body and giveGift endpoint as sendGift, with a game_id field added.
     */
    public Call sendGiftInGame(String toJid, String number, long kind, String gameId, NetCallback<SendGiftResult, BaseResult> callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("to_jid", toJid);
            jsonObject.put("number", number);
            jsonObject.put("kind_id",kind);
            jsonObject.put("game_id",gameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] body = jsonObject.toString().getBytes();
        RequestBody requestData = RequestBody.create(MediaType.parse("application/json"), body);
        Call<ResponseBody> call = gameService.giveGift(requestData);
        setOnNetworkListener(new CommonNetWorkListener<>(callback, SendGiftResult.class, BaseResult.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * Looks up servers by game id; fetchGameServerInfo returns the same result type but looks up
     * by room id.
     */
    public Call fetchGameServers(String gameId, NetCallback<GameServerResult, String> callback){
        Call<ResponseBody> call = gameService.getGameServerByGameId(gameId);
        setOnNetworkListener(new CommonNetWorkListener<>(callback, GameServerResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call fetchGameServerInfo(String roomId, NetCallback<GameServerResult, String> callback){
        Call<ResponseBody> call = gameService.getGameServerByRoomId(roomId);
        setOnNetworkListener(new CommonNetWorkListener<>(callback, GameServerResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * The jid and segment pass straight to getWerewolfStat, and the reply is parsed as
     * WerewolfDetail.
     */
    public Call fetchWerewolfDetail(String jid, int segment, NetCallback<WerewolfDetail,String> callback){
        Call<ResponseBody> call = gameService.getWerewolfStat(jid, segment);
        setOnNetworkListener(new CommonNetWorkListener<>(callback, WerewolfDetail.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }
}
