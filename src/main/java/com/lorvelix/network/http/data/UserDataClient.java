/*
 * Wraps two Retrofit service proxies, one for account endpoints and one for member endpoints, and
 * exposes one asynchronous method per server operation. Nearly every method does the same thing.
 * It obtains a Call from the right proxy and sets a CommonNetWorkListener on this instance that
 * delivers either the parsed result class or a String failure to the caller's NetCallback. It then
 * hands this object and the call to the NetworkManager singleton. Methods that send data first
 * build a JSON object or array and encode it as an application/json OkHttp body. The proxies sit
 * in static fields shared by every instance, while the listener is set on the instance before each
 * request is handed over.
 */
package com.lorvelix.network.http.data;

import android.text.TextUtils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;

import com.lorvelix.components.common.network.CommonNetWorkListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.engine.LocationEngine;
import com.lorvelix.network.http.NetworkManager;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.api.HttpApis;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.network.http.data.result.AddFriendResult;
import com.lorvelix.network.http.data.result.BlackListResult;
import com.lorvelix.network.http.data.result.BuildingList;
import com.lorvelix.network.http.data.result.BuildingResult;
import com.lorvelix.network.http.data.result.CompanyList;
import com.lorvelix.network.http.data.result.CompanyResult;
import com.lorvelix.network.http.data.result.FriendListResult;
import com.lorvelix.network.http.data.result.GetInviteCompanyResult;
import com.lorvelix.network.http.data.result.GroupInfoResult;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.network.http.data.result.ModuleResult;
import com.lorvelix.network.http.data.result.MomentListResult;
import com.lorvelix.network.http.data.result.MomentResult;
import com.lorvelix.network.http.data.result.RelationUsersResult;
import com.lorvelix.network.http.data.result.ShareUrlResult;
import com.lorvelix.network.http.data.result.UserDetailResult;
import com.lorvelix.network.http.data.result.UserInfoListResult;
import com.lorvelix.network.http.data.result.UserInfoMapResult;
import com.lorvelix.network.http.data.result.UserSearchResult;
import com.lorvelix.network.http.data.result.VerCodeResult;
import com.lorvelix.network.http.data.result.VersionResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.urls.UrlConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 账户相关
 */
public class UserDataClient extends BaseRequest {
    /**
     * Proxy for the account interface, bound to UrlConfig.getSiteUrl(). It is static, so it is
     * built once and reused by every instance. The base URL is read only when the proxy is built,
     * so later values from UrlConfig do not reach an existing proxy.
     */
    private static HttpApis.AccountApi userApi = null;
    /**
     * Proxy for the member interface, bound to UrlConfig.getMainUrl(). It is shared and lazily
     * built the same way as userApi.
     */
    private static HttpApis.MemberApi groupApi = null;

    /**
     * Profile field names used by updateProfileField by index, and by setHobbies at index 5
     * ("hobbies"). There are twelve entries, so valid indexes run from 0 to 11. Reordering the
     * array changes which field a given index updates for every caller.
     */
    private static final String[] PROFILE_KEYS = {
            "avatar",
            "nickname",
            "status",
            "gender",
            "zodiac",
            "hobbies",
            "emotion",
            "hometown",
            "location",
            "voice",
            "value",
            "privacy"
    };

    /**
     * Builds whichever proxy is still missing, so only the first construction, or one racing with
     * it, pays the cost of RestClient.createService.
     */
    public UserDataClient() {
        // The outer null check skips locking once both proxies exist. The checks are repeated
        // inside the class lock so that two threads constructing at once build each proxy only
        // once.
        if (userApi == null || groupApi == null) {
            synchronized (UserDataClient.class) {
                // Each proxy is checked on its own, so if one already exists only the other is
                // created.
                if (userApi == null) {
                    userApi = RestClient.createService(UrlConfig.getSiteUrl(), HttpApis.AccountApi.class);
                }
                if (groupApi == null) {
                    groupApi = RestClient.createService(UrlConfig.getMainUrl(), HttpApis.MemberApi.class);
                }
            }
        }
    }

    /**
     * Publishes a moment whose single image string is sent as both "res" and "thumbnail". It
     * returns nothing, so the caller cannot cancel this request and learns the outcome only
     * through the callback.
     */
    public void publishMoment(String img, NetCallback<MomentResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            // A null img makes JSONObject.put remove the key instead of storing null, so the body
            // then lacks both fields and is posted as {}.
            json.put("res", img);
            json.put("thumbnail", img);
        } catch (JSONException e) {
            // A JSONException only stops the filling early. The exception is printed and the body
            // is still sent with whatever was put before it. The same handling appears in every
            // method below that builds a body.
            e.printStackTrace();
        }
        // String.getBytes() with no argument uses the platform default charset, which on Android
        // is UTF-8, so non-ASCII values such as Chinese nicknames go out as UTF-8 bytes.
        byte[] jsonBytes = json.toString().getBytes();
        // The media type is declared without a charset parameter, so the body is labelled only as
        // application/json.
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.momentPublish(dataBytes);
        // The listener is set on this object first, and only then is the object handed to the
        // manager with the call. By its type arguments, the callback receives a MomentResult
        // through onSuccess or a String through onFailed.
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, MomentResult.class, String.class));
        // The manager receives this object together with the call, so the listener set just above
        // goes with the request.
        NetworkManager.getInstance().execute(this, call);
    }

    /**
     * Passes relation and type as the two arguments of the account proxy's momentDelete call,
     * sends no body, and reports back a plain BaseResult.
     */
    public void updateRelation(String relation, String type, NetCallback<BaseResult, String> callback) {
        Call<ResponseBody> call = userApi.momentDelete(relation, type);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
    }


    /**
     * Password login: login, pwd and deviceid go in one JSON body to the account login endpoint.
     * Like publishMoment, it returns void, so no Call handle is given back to the caller.
     */
    public void login(String login, String pwd, String deviceId ,NetCallback<LoginResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("login", login);
            json.put("pwd", pwd);
            json.put("deviceid", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.login(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, LoginResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
    }

    /**
     * Third-party login with an access token, its expiry, a refresh token, an openid and the
     * device id.
     */
    public void loginWithWeixin(String access_token, long token_expires_time, String refresh_token, String openid, String deviceId ,NetCallback<LoginResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", access_token);
            json.put("token_expires_time", token_expires_time);
            json.put("refresh_token", refresh_token);
            json.put("openid", openid);
            json.put("deviceid", deviceId);
            // "source" is fixed to "weixin". token_expires_time is a long and is written as a JSON
            // number, not a string. For example, 7200 becomes "token_expires_time":7200.
            json.put("source", "weixin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.thirdLogin(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, LoginResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
    }

    /**
     * Builds exactly the same body as loginWithWeixin but sends it to bindWeChat. It returns the
     * queued Call so the caller can cancel it.
     */
    public Call bindWeixinAccount(String access_token, long token_expires_time, String refresh_token, String openid, String deviceId , NetCallback<LoginResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", access_token);
            json.put("token_expires_time", token_expires_time);
            json.put("refresh_token", refresh_token);
            json.put("openid", openid);
            json.put("deviceid", deviceId);
            json.put("source", "weixin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.bindWeChat(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, LoginResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * Requests a share link from the account proxy's getInviteUrl, passing a fixed 2 as the first
     * argument and id as the second. No body is built.
     */
    public Call getShareUrl(long id, NetCallback<ShareUrlResult, String> callback) {
        Call<ResponseBody> call = userApi.getInviteUrl(2, id);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, ShareUrlResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * The mobile login body carries mobile, pwd, the verification code under "cksn", and deviceid.
     * It is posted through the account proxy's registerStep1 call and parsed as LoginResult.
     */
    public Call loginByMobile(String mobile, String pwd, String authCode, String deviceId ,NetCallback<LoginResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobile);
            json.put("pwd", pwd);
            json.put("cksn", authCode);
            json.put("deviceid", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.registerStep1(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, LoginResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 请求验证码
     *
     * @param mobile
     * @param callback
     * @return
     */
    public Call requestVerCode(String mobile, boolean useSms, boolean forRegister, NetCallback<VerCodeResult, String> callback) {
        // Maps the two flags to the strings the endpoint takes. forRegister=true with useSms=false
        // gives purpose "reg" and channel "voice". forRegister=false with useSms=true gives
        // "resetpwd" and "sms". The code is requested through the member proxy, not the account
        // proxy.
        Call<ResponseBody> call = groupApi.getAuthCode(mobile, forRegister ? "reg" : "resetpwd", useSms ? "sms" : "voice");
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, VerCodeResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 信息录入
     *
     * @param avatar
     * @param callback
     * @return
     */
    public Call updateProfile(String avatar, String nickname, String sex,
                              String birthday, String astro, NetCallback<BaseResult, String> callback) {
        // The body goes to registerStep2. sex is sent as "gender" and astro as "zodiac".
        JSONObject json = new JSONObject();
        try {
            // Avatar is optional and is skipped when null or empty. The other four fields are
            // always put, and a null among them simply leaves its key out.
            if (!TextUtils.isEmpty(avatar))
                json.put("avatar", avatar);
            json.put("nickname", nickname);
            json.put("gender", sex);
            json.put("birthday", birthday);
            json.put("zodiac", astro);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.registerStep2(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 获取公司楼盘
     *
     * @param callback
     * @return
     */
    public Call getBuildingListByCompany(int companyId, NetCallback<BuildingList, String> callback) {
        // companyId is passed as the argument of nearBuildList on the member proxy; no body is
        // built.
        Call<ResponseBody> call = groupApi.nearBuildList(companyId);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BuildingList.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 获取公司楼盘
     *
     * @param callback
     * @return
     */
    public Call getBuildingListByKeyword(String keyword, NetCallback<BuildingList, String> callback) {
        // The keyword goes straight to searchBuild. Nothing here trims it or rejects an empty
        // string.
        Call<ResponseBody> call = groupApi.searchBuild(keyword);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BuildingList.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 创建楼盘
     *
     * @param name
     * @param callback
     * @return
     */
    public Call createBuilding(String name, int companyId, NetCallback<BuildingResult, String> callback) {
        // Creates a building under companyId. The coordinates come from the LocationEngine
        // singleton at the moment of the call, not from parameters.
        JSONObject json = new JSONObject();
        try {
            json.put("build_name", name);
            json.put("company_id", companyId);
            // Each coordinate is sent only when known, as its Double.toString text, so 121.5
            // becomes "121.5". A missing longitude or latitude just drops that key, so the body
            // may carry one, both or neither.
            if (LocationEngine.getInstance().longitude != null) {
                json.put("lng", LocationEngine.getInstance().longitude.toString());
            }
            if (LocationEngine.getInstance().latitude != null) {
                json.put("lat", LocationEngine.getInstance().latitude.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = groupApi.addBuild(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BuildingResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 获取公司列表
     *
     * @param callback
     * @return
     */
    public Call getCompanyList(NetCallback<CompanyList, String> callback) {
        // This client sends no parameters. nearCompanyList is called on the member proxy and its
        // reply parsed as CompanyList.
        Call<ResponseBody> call = groupApi.nearCompanyList();
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, CompanyList.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 获取公司列表
     *
     * @param callback
     * @return
     */
    public Call searchCompanies(String keyword, NetCallback<CompanyList, String> callback) {
        // Uses the same result type as getCompanyList, so one handler can show both search hits
        // and the default list.
        Call<ResponseBody> call = groupApi.searchCompany(keyword);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, CompanyList.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 创建公司
     *
     * @param name
     * @param callback
     * @return
     */
    public Call createCompany(String name, NetCallback<CompanyResult, String> callback) {
        // The body holds only "company_name". A null name leaves an empty object {} to be posted
        // to addCompany.
        JSONObject json = new JSONObject();
        try {
            json.put("company_name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = groupApi.addCompany(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, CompanyResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 获取远端账户信息
     */
    public Call getUserInfoMapByJid(String jid, NetCallback<UserInfoMapResult, String> callback) {
        // Wraps the single jid in a one-element list and reuses getUserInfoMap, so the body
        // becomes a bare array such as ["abc"]. The listener is set there, not here.
        List<String> jids = new ArrayList<>();
        jids.add(jid);
        return getUserInfoMap(jids, callback);
    }

    /**
     * 获取远端账户信息
     *
     * @param jid
     * @param callback
     * @return
     */
    public Call getAccountInfo(String jid, NetCallback<AccountInfoResult, String> callback) {
        List<String> jids = new ArrayList<>();
        jids.add(jid);
        // Only jid is sent, as the argument of the member proxy's getUserDetail. The reply is
        // parsed as AccountInfoResult.
        Call<ResponseBody> call = groupApi.getUserDetail(jid);
        this.setOnNetworkListener(new CommonNetWorkListener<AccountInfoResult, String>(callback, AccountInfoResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 获取远端账户信息
     *
     * @param jids
     * @param callback
     * @return
     */
    public Call getUserInfoMap(List<String> jids, NetCallback<UserInfoMapResult, String> callback) {
        // JSONArray(Collection) copies the list into a top-level array, so the body is a bare
        // array like ["a","b"] rather than an object. An empty list sends [].
        JSONArray json = new JSONArray(jids);

        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = groupApi.getUserInfos(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, UserInfoMapResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 加入楼盘
     *
     * @param buildId
     * @param companyId
     * @param callback
     * @return
     */
    public Call joinBuilding(String buildId, int companyId, NetCallback<AccountInfoResult, String> callback) {
        // buildId is sent as a JSON string and companyId as a number, for example
        // {"build_id":"12","company_id":3}. The body is posted through the account proxy's
        // bindCompany call and parsed as AccountInfoResult.
        JSONObject json = new JSONObject();
        try {
            json.put("build_id", buildId);
            json.put("company_id", companyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.bindCompany(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, AccountInfoResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }


    /**
     * 获取狗友信息
     */
    public Call fetchRelationUsers(String lastJid, boolean isFriend, int direction, int limit,
                                   final NetCallback<RelationUsersResult, String> callback) {
        int type = isFriend ? 0 : 1;// 0 狗友 fan  1 狗粉 follows
        Call<ResponseBody> call = groupApi.friendList(lastJid, type, direction, limit);
        // Unlike getFriendList, this method adapts the reply. It asks the listener for a
        // FriendListResult and hands the caller the RelationUsersResult that relationUsersResult()
        // derives from it, so the outer callback's type differs from the parsed type.
        this.setOnNetworkListener(new CommonNetWorkListener<>(new NetCallback<FriendListResult, String>() {

            @Override
            public void onSuccess(FriendListResult result) {
                // onSuccess and onFailed only delegate to the two helper methods, which hold the
                // null check.
                handleSuccess(result);
            }

            public void handleSuccess(FriendListResult result) {
                // A null callback is allowed; the reply is then dropped instead of causing a
                // NullPointerException.
                if (null != callback) {
                    callback.onSuccess(result.relationUsersResult());
                }
            }

            @Override
            public void onFailed(String result) {
                handleFailure(result);
            }

            public void handleFailure(String result) {
                if (null != callback) {
                    // The failure text is passed through to the caller unchanged.
                    callback.onFailed(result);
                }
            }
        }, FriendListResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 获取狗友信息
     *
     * @param lastJid
     * @param isFriend  是否是狗友
     * @param direction
     * @param callback
     * @return
     */
    public Call getFriendList(String lastJid, boolean isFriend, int direction, int limit,
                              NetCallback<FriendListResult, String> callback) {
        // Sends the same query as fetchRelationUsers (friendList with lastJid, type, direction and
        // limit), but the FriendListResult goes to the caller unconverted.
        int type = isFriend ? 0 : 1;// 0 狗友 fan  1 狗粉 follows

        Call<ResponseBody> call = groupApi.friendList(lastJid, type, direction, limit);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, FriendListResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 获取狗友信息
     *
     * @param isFriend  是否是狗友
     * @param direction
     * @param callback
     * @return
     */
    public Call getRelationUsers(boolean isFriend, int direction, int limit,
                                 NetCallback<RelationUsersResult, String> callback) {
        // Uses the same 0/1 mapping as the friend queries, but calls attentionList, which takes no
        // lastJid.
        int type = isFriend ? 0 : 1;

        Call<ResponseBody> call = groupApi.attentionList(type, direction, limit);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, RelationUsersResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 设置用户狗昵称
     *
     * @param username
     * @param callback
     * @return
     */
    public Call setUsername(String username, NetCallback<LoginResult, String> callback) {
        // Sets the account's username through bindUserName and expects a LoginResult back rather
        // than a plain BaseResult.
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.bindUserName(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, LoginResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 通用更新账户信息接口
     *
     * @param index    {@link #PROFILE_KEYS} 下标
     * @param value
     * @param callback
     * @return
     */
    public Call updateProfileField(int index, String value, NetCallback<BaseResult, String> callback) {
        // An index outside 0..11 returns null at once, with no request and no callback call, so
        // callers must null-check the returned Call. For example, index 1 updates "nickname",
        // while index 12 does nothing. The literal 11 is the last index of the twelve-entry array
        // and does not track PROFILE_KEYS.length.
        if (index > 11 || index < 0) {
            return null;
        }
        return updateProfileKey(PROFILE_KEYS[index], value, callback);
    }

    /**
     * 更新爱好
     *
     * @param hobbies
     * @param callback
     * @return
     */
    public Call setHobbies(List<String> hobbies, NetCallback<BaseResult, String> callback) {
        // Unlike updateProfileField, this method sends the hobbies as a JSON array, not a string.
        // For example, hobbies "a" and "b" post {"hobbies":["a","b"]}.
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        // A null list sends an empty array, {"hobbies":[]}, instead of leaving the key out.
        if (hobbies != null) {
            for (String hobby : hobbies) {
                array.put(hobby);
            }
        }
        try {
            // PROFILE_KEYS[5] is the same "hobbies" key that updateProfileField(5, ...) writes,
            // but here the value is an array.
            json.put(PROFILE_KEYS[5], array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.updateUserInfo(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 通用更新账户信息接口
     *
     * @param key
     * @param value
     * @param callback
     * @return
     */
    public Call updateProfileKey(String key, String value, NetCallback<BaseResult, String> callback) {
        // Writes any single key, including ones not in PROFILE_KEYS, as one string field to
        // updateUserInfo. A null key makes put throw; that is caught, so {} is sent.
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.updateUserInfo(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 更新好友信息
     *
     * @param fjid
     * @param key
     * @param value
     * @param callback
     * @return
     */
    public Call updateFriendExtra(String fjid, String key, String value, NetCallback<BaseResult, String> callback) {
        // The body pairs the friend's fjid with one arbitrary key. Because key is put second,
        // passing "fjid" as key would overwrite the id with value.
        JSONObject json = new JSONObject();
        try {
            json.put("fjid", fjid);
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = groupApi.updateFriends(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 批量更新基本信息接口
     *
     * @param avatar
     * @param nickname
     * @param status
     * @param gender
     * @param callback
     * @return
     */
    public Call updateBasicInfo(String avatar, String nickname, String status, String gender, NetCallback<BaseResult, String> callback) {
        // This is a partial update: only non-empty arguments are added. updateBasicInfo("", "a",
        // null, "") posts {"nickname":"a"}, and with every argument empty the body is {}.
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(avatar)) {
                json.put("avatar", avatar);
            }
            if (!TextUtils.isEmpty(nickname)) {
                json.put("nickname", nickname);
            }
            if (!TextUtils.isEmpty(status)) {
                json.put("status", status);
            }
            if (!TextUtils.isEmpty(gender)) {
                json.put("gender", gender);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.updateUserInfo(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 更新群设置
     *
     * @param key
     * @param value
     * @param callback
     * @return
     */
    public Call updateGroupSetting(long groupId, String key, String value, NetCallback<BaseResult, String> callback) {
        // group_id goes in as a number, then the setting under its own key. A key of "group_id"
        // would replace the number with value's string. The body is posted to the account proxy's
        // groupUpdate.
        JSONObject json = new JSONObject();
        try {
            json.put("group_id", groupId);
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.groupUpdate(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 退出群
     *
     * @param callback
     * @return
     */
    public Call dismissGroup(long groupId, NetCallback<BaseResult, String> callback) {
        // The body carries only group_id and is posted through the account proxy's groupQuit call.
        JSONObject json = new JSONObject();
        try {
            json.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.groupQuit(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * The old and new passwords go as "old_pwd" and "pwd" to changePassword. The reply is parsed
     * as LoginResult, not BaseResult.
     */
    public Call changePassword(String oldPass, String newPass, NetCallback<LoginResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("old_pwd", oldPass);
            json.put("pwd", newPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.changePassword(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, LoginResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 把狗添加到黑名单
     *
     * @param jids
     * @param callback
     * @return
     */
    public Call addToBlacklist(String[] jids, NetCallback<BaseResult, String> callback) {
        // jids must be non-null, since the loop reads its length before any request exists. An
        // empty array posts [], and the order of the given ids is kept.
        JSONArray array = new JSONArray();
        for (int i = 0; i < jids.length; i++) {
            array.put(jids[i]);
        }
        byte[] jsonBytes = array.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = groupApi.addToBlackList(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 把狗移除黑名单
     *
     * @param jids
     * @param callback
     * @return
     */
    public Call removeFromBlacklist(String[] jids, NetCallback<BaseResult, String> callback) {
        // Mirrors addToBlacklist with the same array body, sent to removeFromBlackList instead.
        JSONArray array = new JSONArray();
        for (int i = 0; i < jids.length; i++) {
            array.put(jids[i]);
        }
        byte[] jsonBytes = array.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = groupApi.removeFromBlackList(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 获取狗黑名单
     *
     * @param isFanBlack
     * @param callback
     * @return
     */
    public Call getBlackList(boolean isFanBlack, NetCallback<BlackListResult, String> callback) {
        // isFanBlack=true sends 0 and false sends 1 to blackList, the same true-to-0 convention as
        // the friend queries.
        Call<ResponseBody> call = groupApi.blackList(isFanBlack ? 0 : 1);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BlackListResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }


    /**
     * accounts is passed to searchUser as one string; this method does not split it.
     */
    public Call searchUsers(String accounts, NetCallback<UserSearchResult, String> callback) {
        Call<ResponseBody> call = groupApi.searchUser(accounts);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, UserSearchResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * msgContent is sent under the key "nickname" next to fjid, and the reply is parsed as
     * AddFriendResult.
     */
    public Call addFriend(String fjid, String msgContent, NetCallback<AddFriendResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("fjid", fjid);
            json.put("nickname", msgContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = groupApi.addFriends(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, AddFriendResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * Follows the same array-body pattern as the blacklist calls. A null jids array throws before
     * any request is made.
     */
    public Call removeFriends(String[] jids, NetCallback<BaseResult, String> callback) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < jids.length; i++) {
            array.put(jids[i]);
        }
        byte[] jsonBytes = array.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = groupApi.removeFriend(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * @param jid
     * @param resid
     * @param from_type
     * @param type
     * @param content
     * @param callback
     * @return
     */
    public Call sendResourceMessage(String jid, long resid, long from_type, int type, String content, NetCallback<BaseResult, String> callback) {
        // fromjid is read from UserSession.getCurrentUser() at call time, so a current user is a
        // precondition. If that returns null, reading jid throws a NullPointerException that the
        // JSONException handler does not catch, and nothing is queued.
        JSONObject json = new JSONObject();
        try {
            json.put("jid", jid);
            json.put("fromjid", UserSession.getCurrentUser().jid);
            json.put("resid", resid);
            // from_type is written under "source", and the whole body is posted to the member
            // proxy's addReport.
            json.put("source", from_type);
            json.put("type", type);
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = groupApi.addReport(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * Sends pwd, mobile and cksn, the same three fields registerAccount sends, through the account
     * proxy's bindMobile call. The reply is parsed as LoginResult.
     */
    public Call resetPassword(String mobile, String pwd, String authCode, NetCallback<LoginResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("pwd", pwd);
            json.put("mobile", mobile);
            json.put("cksn", authCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.bindMobile(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, LoginResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 获取账号详情
     *
     * @param auth_jid
     * @param callback
     * @return
     */
    public Call getUserDetail(String auth_jid, NetCallback<UserDetailResult, String> callback) {
        // auth_jid is wrapped in a JSON object and posted to getAuthenticateDetail on the member
        // proxy.
        JSONObject json = new JSONObject();
        try {
            json.put("auth_jid", auth_jid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = groupApi.getAuthenticateDetail(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, UserDetailResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * Posts {"build_id": buildId} to the member proxy's submitAuthenticateBuild and parses the
     * reply as AccountInfoResult.
     */
    public Call getBuildingInfo(String buildId, NetCallback<AccountInfoResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("build_id", buildId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = groupApi.submitAuthenticateBuild(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, AccountInfoResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }


    /**
     * Adds auth_type as a number to the auth_jid body and posts it to submitAuthenticateCompany.
     * The reply is a UserDetailResult, as in getUserDetail.
     */
    public Call getUserDetailByAuthType(String authJid, int authType, NetCallback<UserDetailResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("auth_jid", authJid);
            json.put("auth_type", authType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = groupApi.submitAuthenticateCompany(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, UserDetailResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 注册账户
     * @param mobile
     * @param pwd
     * @param authCode
     * @param callback
     * @return
     */
    public Call registerAccount(String mobile, String pwd, String authCode, NetCallback<BaseResult, String> callback) {
        // Uses the same mobile, pwd and cksn body as resetPassword, but posts it to resetPwdStep1
        // and parses the reply only as BaseResult.
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobile);
            json.put("pwd", pwd);
            json.put("cksn", authCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.resetPwdStep1(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * Sends no parameters; the reply from getAppVersion is parsed as VersionResult.
     */
    public Call getVersion(NetCallback<VersionResult, String> callback) {
        Call<ResponseBody> call = userApi.getAppVersion();
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, VersionResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * 获取H5模块列表
     * @param callback
     * @return
     */
    public Call getModules(NetCallback<ModuleResult, String> callback) {
        // Sends no parameters; the reply from getH5Module is parsed as ModuleResult.
        Call<ResponseBody> call = userApi.getH5Module();
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, ModuleResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * Posts jid and company_id to submitCompanyInvite on the account proxy.
     */
    public Call addUserToCompany(String jid, int companyId, NetCallback<BaseResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("jid", jid);
            json.put("company_id", companyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.submitCompanyInvite(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * agree is passed through unchanged as a JSON number; this method does not restrict it to
     * particular values.
     */
    public Call handleInvite(int companyId, int agree, NetCallback<BaseResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("company_id", companyId);
            json.put("agree", agree);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.agreeCompanyInvite(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * Sends no parameters; the pending company invites come back as a GetInviteCompanyResult.
     */
    public Call getInviteCompany(NetCallback<GetInviteCompanyResult, String> callback) {
        Call<ResponseBody> call = userApi.getCompanyInviteList();
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, GetInviteCompanyResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * The coordinates are boxed Doubles handed straight to getNearlyUserList. Unlike
     * createBuilding, nothing here checks them for null or reads LocationEngine.
     */
    public Call getNearbyUsers(Double longitude, Double latitude, NetCallback<UserInfoListResult, String> callback) {
        Call<ResponseBody> call = userApi.getNearlyUserList(longitude,latitude);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, UserInfoListResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * Calls getUserNewList with no parameters and shares UserInfoListResult with the nearby and
     * random lists, so one handler can render all three.
     */
    public Call getRecommendUsers(NetCallback<UserInfoListResult, String> callback) {
        Call<ResponseBody> call = userApi.getUserNewList();
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, UserInfoListResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * Calls getUserHotList with no parameters; the result type is the same as the two methods
     * above.
     */
    public Call getRandomUsers(NetCallback<UserInfoListResult, String> callback) {
        Call<ResponseBody> call = userApi.getUserHotList();
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, UserInfoListResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * jid and id travel as arguments of momentPraise, while val is the only body field; val=1
     * sends {"val":1}.
     */
    public Call updateUserValue(String jid, String id, int val, NetCallback<BaseResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("val", val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.momentPraise(jid, id, dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * Sends no parameters; getMomentFriends' reply is parsed as MomentListResult.
     */
    public Call getMoments(NetCallback<MomentListResult, String> callback) {
        Call<ResponseBody> call = userApi.getMomentFriends();
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, MomentListResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * The body is always {"commet_num":1}. No comment text is sent, only jid and id as arguments
     * of momentCommentAdd.
     */
    public Call commentMoment(String jid, String id, NetCallback<BaseResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("commet_num", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.momentCommentAdd(jid, id, dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, BaseResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }

    /**
     * type is fixed at 0, and clientId is sent as "client_id" next to the group name. The reply is
     * parsed as GroupInfoResult.
     */
    public Call createGroup(String groupName, String clientId, String[] members, NetCallback<GroupInfoResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", groupName);
            json.put("type", 0);
            json.put("client_id", clientId);
            // new JSONArray(members) copies the String[] element by element, so {"u1","u2"}
            // becomes ["u1","u2"] under member_list, with order kept.
            json.put("member_list", new JSONArray(members));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] jsonBytes = json.toString().getBytes();
        RequestBody dataBytes = RequestBody.create(
                MediaType.parse("application/json"),
                jsonBytes);
        Call<ResponseBody> call = userApi.groupAdd(dataBytes);
        this.setOnNetworkListener(new CommonNetWorkListener<>(callback, GroupInfoResult.class, String.class));
        NetworkManager.getInstance().execute(this, call);
        return call;
    }
}
