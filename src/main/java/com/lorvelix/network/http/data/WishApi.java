/*
 * Sends wish and role requests through the WishApi service: listing and detail lookups, creating a
 * role, publishing a wish, and adding or deleting wish comments and wishes. Each method builds a
 * Retrofit Call from plain arguments or a JSON RequestBody, registers a CommonNetWorkListener or
 * BooleanNetWorkListener on this object, hands this object and the Call to NetworkManager, and
 * returns the Call. The service proxy is created once in the constructor, so each instance stays
 * bound to the main URL as it stood at construction.
 */
package com.lorvelix.network.http.data;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.lorvelix.components.common.network.BooleanNetWorkListener;
import com.lorvelix.components.common.network.CommonNetWorkListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.network.http.NetworkManager;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.api.HttpApis;
import com.lorvelix.network.http.data.result.PublishWishResult;
import com.lorvelix.network.http.data.result.RoleListResult;
import com.lorvelix.network.http.data.result.RoleResult;
import com.lorvelix.network.http.data.result.WareAddCommentResult;
import com.lorvelix.network.http.data.result.WishDetailResult;
import com.lorvelix.network.http.data.result.WishResult;
import com.lorvelix.urls.UrlConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class WishApi extends BaseRequest{

    private static final String TAG = WishApi.class.getSimpleName();

    private HttpApis.WishApi wishApi;

    public WishApi(){
        wishApi = RestClient.createService(UrlConfig.getMainUrl(),HttpApis.WishApi.class);
    }

    public Call getWishes(int type,int nextId,NetCallback<WishResult,String> listener){
        // type and nextId are sent as their decimal string forms: type 3 and nextId 20 reach
        // getWishUsingCompany as "3" and "20".
        Call<ResponseBody> wishCompany = wishApi.getWishUsingCompany(String.valueOf(type),String.valueOf(nextId));
        setOnNetworkListener(new CommonNetWorkListener(listener,WishResult.class,String.class));
        NetworkManager.getInstance().execute(this,wishCompany);
        return wishCompany;
    }


    public Call getWishDetail(String wishId,NetCallback<WishDetailResult,String> listener){
        Call<ResponseBody> wishDetail = wishApi.getWishDetailUsingWishId(wishId);

        setOnNetworkListener(new CommonNetWorkListener(listener,WishDetailResult.class,String.class));
        NetworkManager.getInstance().execute(this, wishDetail);
        return wishDetail;
    }

    public Call getRoles(NetCallback<RoleListResult,String> listener){
        // The role list is fetched from getHotWishes and paired with RoleListResult.
        Call<ResponseBody> hotWishes = wishApi.getHotWishes();
        setOnNetworkListener(new CommonNetWorkListener(listener,RoleListResult.class,String.class));
        NetworkManager.getInstance().execute(this, hotWishes);
        return hotWishes;
    }

    public Call getRolesByGroup(String top,NetCallback<RoleListResult,String> listener){
        // top is forwarded to searchWish, and the reply uses the same RoleListResult type as
        // getRoles.
        Call<ResponseBody> hotWishes = wishApi.searchWish(top);
        setOnNetworkListener(new CommonNetWorkListener(listener,RoleListResult.class,String.class));
        NetworkManager.getInstance().execute(this, hotWishes);
        return hotWishes;
    }

    public Call createRole(String name,boolean isWare,final NetCallback<RoleResult,String> listener){


        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put("title",name);
            // goods_type is 1 when isWare is true and 2 otherwise. A JSONException is printed and
            // the body is still sent with any keys already added.
            jsonObject.put("goods_type",isWare?1:2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] data = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);

        Call<ResponseBody> wishRoleCall = wishApi.addWish(body);
        setOnNetworkListener(new CommonNetWorkListener(listener,RoleResult.class,String.class));
        NetworkManager.getInstance().execute(this, wishRoleCall);

        return wishRoleCall;
    }

    public Call publishWish(int rid,String jid,boolean isAnonymous,String desc,String groupName,final NetCallback<PublishWishResult,String> listener){
        JSONObject jsonObject = new JSONObject();
        try {
            // rid is sent as goods_id, desc as title and groupName as intro, while anonymous is
            // encoded as 1 or 0.
            jsonObject.put("goods_id",rid);
            jsonObject.put("user_jid",jid);
            jsonObject.put("anonymous",isAnonymous?1:0);
            jsonObject.put("title",desc);
            jsonObject.put("intro",groupName);
            // client_sn is the current millisecond count with jid appended as text: a count of
            // 1234 and jid "u1" give "1234u1". Two calls for the same jid within one millisecond
            // produce the same value.
            jsonObject.put("client_sn",System.currentTimeMillis()+jid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] data = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);

        Call<ResponseBody> addWishPost = wishApi.addWishPost(body);
        setOnNetworkListener(new CommonNetWorkListener(listener,PublishWishResult.class,String.class));
        NetworkManager.getInstance().execute(this, addWishPost);
        return addWishPost;
    }

    public  Call addWishComment(String wishid,String jid,String comment,List<String> atids, NetCallback<WareAddCommentResult,String> listener){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("comment",comment);
            JSONArray jsonArray = new JSONArray();
            // at_jids is always present, as [] for an empty list; a null atids throws
            // NullPointerException, which the JSONException handler does not catch.
            for(String id:atids){
                jsonArray.put(id);
            }
            jsonObject.put("at_jids",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] data = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);

        // wishid comes before jid in this call, with the comment JSON as the body.
        Call<ResponseBody> addWishComment = wishApi.addWishCommentByGoodsId(wishid,jid,body);
        setOnNetworkListener(new CommonNetWorkListener(listener,WareAddCommentResult.class,String.class));
        NetworkManager.getInstance().execute(this, addWishComment);
        return addWishComment;
    }


    public Call updateWishState(String jid,String wishid,String commentId,NetCallback<Boolean,String> listener){
        // Calls deleteWishCommentUsingPostId with jid first, then wishid and commentId. This is
        // the reverse of the wishid, jid order used by addWishComment.
        Call<ResponseBody> deleteWishCommnet = wishApi.deleteWishCommentUsingPostId(jid,wishid,commentId);
        setOnNetworkListener(new BooleanNetWorkListener(listener));
        NetworkManager.getInstance().execute(this, deleteWishCommnet);
        return deleteWishCommnet;
    }

    public  Call removeWish(String jid,String wishId,NetCallback<Boolean,String> listener){
        // jid then wishId are passed to deleteWish, and the outcome reaches the callback as a
        // Boolean.
        Call<ResponseBody> deleteWish = wishApi.deleteWish(jid,wishId);
        setOnNetworkListener(new BooleanNetWorkListener(listener));
        NetworkManager.getInstance().execute(this, deleteWish);
        return deleteWish;
    }
}
