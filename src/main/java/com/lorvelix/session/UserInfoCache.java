/*
 * Process-wide store of UserInfo keyed by jid. Lookups answer with a fixed system user for
 * SYSTEM_JID and with the session's own info for the current user before consulting the LruCache.
 * The fetch methods fall back to a network request by jid and store what comes back, and the
 * friend loaders fill the cache from paged relation queries. hasMore, loading and offset form
 * paging state shared by every caller of loadMoreFriends; resetOffset restarts it.
 */
package com.lorvelix.session;

import android.support.v4.util.LruCache;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.UserInfoDAO;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.RelationUsersResult;
import com.lorvelix.network.http.data.result.UserInfoMapResult;

import java.util.List;

public class UserInfoCache {

    /**
     * volatile lets the double-checked getInstance publish a fully constructed instance to other
     * threads.
     */
    private static volatile UserInfoCache instance;
    /**
     * getUserInfo and the fetch methods answer with systemUser for this jid, without any cache or
     * network lookup.
     */
    public static String SYSTEM_JID = "0000";
    //使用一些默认值
    public static UserInfo systemUser = new UserInfo();
    static{
        // Filled once at class load. The same object is handed to every caller, so a change made
        // by one caller is seen by all.
        systemUser.jid = SYSTEM_JID;
        systemUser.nickname = "法官";
        systemUser.avatar = "/item/head_faguan_110@2x.png";
    }

    /**
     * weigh ignores its arguments and returns 50, so capacity counts entries, not bytes: 524288 /
     * 50 allows 10485 entries before the least recently used ones are evicted.
     */
    private LruCache<String, UserInfo> cache = new LruCache<String, UserInfo>(1024 * 512){
        @Override
        protected int sizeOf(String key, UserInfo value) {
            return weigh(key, value);
        }

        protected int weigh(String jid, UserInfo value) {
            return 50;
        }
    };

    private UserInfoCache(){}

    /**
     * The fast path skips locking once the instance is set, and the second null check inside the
     * lock stops two threads from each creating one.
     */
    public static UserInfoCache getInstance(){
        if(instance != null) return instance;;
        synchronized (UserInfoCache.class){
            if(instance == null)
                instance = new UserInfoCache();
        }
        return instance;
    }

    public UserInfo getUserInfo(String jid){
        return getUserInfo(jid, false);
    }

    /**
     * asyn true adds a database lookup on a cache miss and caches the row found; false checks
     * memory only. jid must be non-null because equals is called on it. The current user's info
     * always comes from UserSession and never touches the cache.
     */
    public UserInfo getUserInfo(String jid, boolean asyn){
        if(jid.equals(SYSTEM_JID)) return systemUser;
        UserInfo cacheInfo = null;
        if(UserSession.getCurrentUser() != null && UserSession.getCurrentUser().jid.equals(jid)) {
            cacheInfo = UserSession.getUserInfo();
        }else{
            cacheInfo = cache.get(jid);
            if(asyn && cacheInfo == null){
                cacheInfo = UserInfoDAO.queryUserInfoByJid(jid);
                if(cacheInfo != null){
                    cache.put(jid, cacheInfo);
                }
            }
        }
        return cacheInfo;
    }

    /**
     * A later put replaces the entry stored for the same jid.
     */
    public void cacheUserInfo(UserInfo userInfo){
        if(userInfo != null) cache.put(userInfo.jid, userInfo);
    }

    /**
     * The get both checks for the entry and refreshes its recency, so an existing entry is kept
     * and becomes most recently used.
     */
    public void cacheIfAbsent(UserInfo userInfo){
        if(userInfo != null && cache.get(userInfo.jid) == null) {
            cache.put(userInfo.jid, userInfo);
        }
    }

    /**
     * Puts in list order, so for a jid that appears twice the last element wins; the list must not
     * be null.
     */
    public void cacheUserInfos(List<UserInfo> userInfos){
        for(int i = 0; i < userInfos.size(); i++){
            cache.put(userInfos.get(i).jid, userInfos.get(i));
        }
    }

    /**
     * Empties only the in-memory cache; database rows and systemUser stay as they are.
     */
    public void clearCache(){
        cache.evictAll();
    }

    /**
     * Resolution order is system jid, current user, memory cache without the database lookup, then
     * a network request. Hits call onGet on the caller's thread before this method returns; a
     * network result is cached and passed to onGet, while a failure or an absent entry goes to
     * onFail.
     */
    public void fetchUserInfo(final String jid, final GroupCache.Callback2<UserInfo> callback){
        if(jid.equals(SYSTEM_JID)){
            callback.onGet(systemUser);
            return;
        }
        if(jid.equals(UserSession.getCurrentUser().jid)){
            callback.onGet(UserSession.getUserInfo());
            return;
        }
        if(getUserInfo(jid) != null){
            callback.onGet(getUserInfo(jid));
            return;
        }
        UserDataClient userDataClient = new UserDataClient();
        userDataClient.getUserInfoMapByJid(jid, new NetCallback<UserInfoMapResult, String>() {

            @Override
            public void onFailed(String message) {
                handleFailure(message);
            }

            @Override
            public void onSuccess(UserInfoMapResult response) {
                handleMapResult(response);
            }

            public void handleMapResult(UserInfoMapResult result){
                // The response map must contain the requested jid; a response covering other jids
                // counts as a failure.
                if(result != null && result.infos != null && result.infos.containsKey(jid)){
                    cache.put(jid, result.infos.get(jid));
                    callback.onGet(result.infos.get(jid));
                }else{
                    callback.onFail("获取数据失败");
                }
            }

            public void handleFailure(String message) {
                callback.onFail(message);
            }

        });
    }

    /**
     * Checks memory through getUserInfo, which also covers the system jid and the current user,
     * and otherwise asks the network. A result is stored with cacheIfAbsent, so an entry that
     * appeared meanwhile is kept, and every failure reports null instead of a message.
     */
    public void fetchUserInfo(final String jid, final NetCallback<UserInfo, String> callback){
        if(getUserInfo(jid) == null){
            UserDataClient userDataClient = new UserDataClient();
            userDataClient.getUserInfoMapByJid(jid, new NetCallback<UserInfoMapResult, String>() {

                @Override
                public void onFailed(String message) {
                    handleFailure(message);
                }

                @Override
                public void onSuccess(UserInfoMapResult response) {
                    handleMapResult(response);
                }

                public void handleMapResult(UserInfoMapResult result){
                    // Also rejects a jid mapped to null, so onSuccess never receives null from
                    // this path.
                    if(result != null && result.infos != null && result.infos.containsKey(jid) && result.infos.get(jid) != null){
                        cacheIfAbsent(result.infos.get(jid));
                        callback.onSuccess(result.infos.get(jid));
                    }else{
                        callback.onFailed(null);
                    }
                }

                public void handleFailure(String message) {
                    callback.onFailed(null);
                }

            });
        }else{
            callback.onSuccess(getUserInfo(jid));
        }
    }

    /**
     * Requests relations of the current user from offset 0, up to 100. Each one is cached, then
     * the same list goes to onGet; a null response or list reports an empty message.
     */
    public void fetchFriends(final GroupCache.Callback2<List<UserInfo>> callback){
        // 获取用户好友信息
        UserDataClient userDataClient = new UserDataClient();
        userDataClient.fetchRelationUsers(UserSession.getCurrentUser().jid, false, 0, 100, new NetCallback<RelationUsersResult, String>() {

            @Override
            public void onFailed(String message) {
                handleFailure(message);
            }

            @Override
            public void onSuccess(RelationUsersResult response) {
                handleRelationResult(response);
            }

            public void handleRelationResult(RelationUsersResult response){
                if(null != response && null != response.infos) {
                    for (UserInfo info:response.infos) {
                        cacheUserInfo(info);
                    }
                    callback.onGet(response.infos);
                }else{
                    callback.onFail("");
                }
            }

            public void handleFailure(String message) {
                callback.onFail(message);
            }

        });
    }

    /**
     * Shared by every caller of the singleton. loading is set while a loadMoreFriends request is
     * in flight and cleared on both success and failure.
     */
    public boolean hasMore = false;
    public boolean loading = false;
    
    /**
     * Count of relations already received; it grows by each page's size and goes back to 0 only
     * through resetOffset.
     */
    private int offset;

    public void resetOffset(){
        offset = 0;
    }

    /**
     * Requests 20 relations starting at offset. A full page sets hasMore and a shorter one clears
     * it: pages of 20 and then 7 leave offset at 27 and hasMore false. loading is not checked
     * here, so callers must consult it to avoid two requests reading the same offset.
     */
    public void loadMoreFriends(final GroupCache.Callback2<List<UserInfo>> callback){
        loading = true;
        // 获取用户好友信息
        UserDataClient userDataClient = new UserDataClient();
        userDataClient.fetchRelationUsers(UserSession.getCurrentUser().jid, false, offset, 20, new NetCallback<RelationUsersResult, String>() {

            @Override
            public void onFailed(String message) {
                handleFailure(message);
            }

            @Override
            public void onSuccess(RelationUsersResult response) {
                handleRelationResult(response);
            }

            public void handleRelationResult(RelationUsersResult response){
                if(null != response && null != response.infos) {
                    if(response.infos.size() == 20) hasMore = true;
                    else hasMore = false;
                    // The users are cached before offset moves and before the callback, so the
                    // callback can read them through getUserInfo.
                    cacheUserInfos(response.infos);
                    offset += response.infos.size();
                    callback.onGet(response.infos);
                }else{
                    // A null response leaves offset and hasMore unchanged.
                    callback.onFail(null);
                }
                loading = false;
            }

            public void handleFailure(String message) {
                callback.onFail(null);
                loading = false;
            }

        });
    }

}
