/*
 * Loads a UserInfo by jid through the account-info request and keeps its own LruCache, weighted
 * like UserInfoCache's: 50 per entry against 512*1024, or 10485 entries. load answers from this
 * cache when it can. Otherwise a successful response is stored here and, if absent there, in
 * UserInfoCache too, so later lookups in either place find it.
 */
package com.lorvelix.session;

import android.support.v4.util.LruCache;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.AccountInfoResult;

public class UserInfoLoader {

    private static UserInfoLoader instance;
    private LruCache<String, UserInfo> cache = new LruCache<String, UserInfo>(1024 * 512){
        @Override
        protected int sizeOf(String key, UserInfo value) {
            return weigh(key, value);
        }

        protected int weigh(String jid, UserInfo value) {
            return 50;
        }
    };

    private UserInfoLoader(){}

    public static UserInfoLoader getInstance(){
        if(instance != null) return instance;;
        synchronized (UserInfoLoader.class){
            if(instance == null)
                instance = new UserInfoLoader();
        }
        return instance;
    }

    public void cacheUserInfo(UserInfo userInfo){
        if(userInfo != null) cache.put(userInfo.jid, userInfo);
    }

    /**
     * A cache hit calls onSuccess on the caller's thread before returning. The network reply
     * arrives through UICallBack.onUICallBack, and any failure reports the literal string "null".
     */
    public void load(final String jid, final NetCallback<UserInfo, String> callback){
        if(cache.get(jid) != null){
            callback.onSuccess(cache.get(jid));
            return;
        }

        UserDataClient userDataClient = new UserDataClient();
        userDataClient.getAccountInfo(jid, new UICallBack<AccountInfoResult>() {

            @Override
            public void onUICallBack(AccountInfoResult response) {
                // A null response, a failed status or a missing userInfo all count as failure.
                if (response == null || !response.isSuccess() || response.userInfo == null) {
                    callback.onFailed("null");
                } else {
                    // Stored here unconditionally, but in UserInfoCache only when it has no entry
                    // for the jid, so an entry already there is not replaced.
                    cacheUserInfo(response.userInfo);
                    UserInfoCache.getInstance().cacheIfAbsent(response.userInfo);
                    callback.onSuccess(response.userInfo);
                }
            }
        });
    }

}
