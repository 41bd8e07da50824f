/*
 * Wraps the group endpoints of a GroupApi service that is built once against getSiteUrl and shared
 * by all instances. Each method follows the same path: it builds a Retrofit call from path
 * arguments or from a JSON body, and wraps the typed callback in a CommonNetWorkListener that
 * parses success as the named result class and errors as String. It then registers that listener
 * on this request, hands the request to NetworkManager and returns the call.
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
import com.lorvelix.network.http.api.HttpApis.GroupApi;
import com.lorvelix.network.http.data.req.GroupAddMembersReq;
import com.lorvelix.network.http.data.req.GroupAddReq;
import com.lorvelix.network.http.data.req.GroupUpdateReq;
import com.lorvelix.network.http.data.req.SetPrivReq;
import com.lorvelix.network.http.data.result.GroupAddResult;
import com.lorvelix.network.http.data.result.GroupListResult;
import com.lorvelix.network.http.data.result.GroupMemberListResult;
import com.lorvelix.network.http.data.result.GroupResult;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GroupRequest extends BaseRequest {

    private static GroupApi api;

    public GroupRequest() {
        // The service is created under the class lock with a double check, so concurrent
        // constructors build it only once and later instances reuse it.
        if (api == null) {
            synchronized (GroupRequest.class) {
                if (api == null) {
                    api = RestClient.createService(UrlConfig.getSiteUrl(), GroupApi.class);
                }
            }
        }
        gson = new Gson();
    }

    /**
     * Created per instance in the constructor; every body-building method except quitGroup uses
     * it.
     */
    private Gson gson;

    public Call getGroupList(NetCallback<GroupListResult, String> cb) {
        Call<ResponseBody> call = api.groupList();
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, GroupListResult.class, String.class);
        // The listener is registered before execute, so it is in place when NetworkManager
        // receives this request.
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        // Returned so the caller keeps a handle on the in-flight call, for example to cancel it.
        return call;
    }

    @Deprecated
    public Call addGroup(GroupAddReq req, NetCallback<GroupAddResult, String> cb) {
        // Request objects become JSON through Gson's field mapping. getBytes uses the platform
        // default charset, and the body is labelled application/json.
        String json = gson.toJson(req).toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.getBytes());
        Call<ResponseBody> call = api.groupAdd(body);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, GroupAddResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call getGroup(long groupId, NetCallback<GroupResult, String> cb) {
        // The numeric id is sent as its decimal text, so 42 becomes "42".
        Call<ResponseBody> call = api.groupInfo(String.valueOf(groupId));
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, GroupResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call updateGroup(GroupUpdateReq req, NetCallback<BaseResult, String> cb) {
        String json = gson.toJson(req).toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.getBytes());
        Call<ResponseBody> call = api.groupUpdate(body);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, BaseResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call getGroupMembers(long groupId, NetCallback<GroupMemberListResult, String> cb) {
        Call<ResponseBody> call = api.groupMemberList(String.valueOf(groupId));
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, GroupMemberListResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call addGroupMembers(GroupAddMembersReq req, NetCallback<BaseResult, String> cb) {
        String json = gson.toJson(req).toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.getBytes());
        Call<ResponseBody> call = api.groupMemberAdd(body);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, BaseResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * Removal reuses the add-members request type; only the endpoint, groupMemberRemove, differs
     * from addGroupMembers.
     */
    public Call removeGroupMembers(GroupAddMembersReq req, NetCallback<BaseResult, String> cb) {
        String json = gson.toJson(req).toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.getBytes());
        Call<ResponseBody> call = api.groupMemberRemove(body);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, BaseResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call quitGroup(long groupId, NetCallback<BaseResult, String> cb) {
        // The body is built by hand as {"group_id": groupId}, for example {"group_id":42}. A
        // JSONException is only printed, and the body is sent as built so far.
        JSONObject json = new JSONObject();
        try {
            json.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString().getBytes());
        Call<ResponseBody> call = api.groupQuit(body);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, BaseResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call setPrivilege(SetPrivReq req, NetCallback<BaseResult, String> cb) {
        // Uses the same Gson body path as the other methods, sent to groupSetPrivilege and parsed
        // as BaseResult.
        String json = gson.toJson(req).toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.getBytes());
        Call<ResponseBody> call = api.groupSetPrivilege(body);
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, BaseResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    public Call getGroupMemberList(long groupId, NetCallback<GroupMemberListResult, String> cb) {
        // Differs from getGroupMembers only in its endpoint, groupAvailableMemberList; both parse
        // into GroupMemberListResult.
        Call<ResponseBody> call = api.groupAvailableMemberList(String.valueOf(groupId));
        CommonNetWorkListener listener = new CommonNetWorkListener(cb, GroupMemberListResult.class, String.class);
        setOnNetworkListener(listener);
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

}
