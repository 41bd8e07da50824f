/*
 * Fetches one user's profile by jid and spreads the result. It is saved to the local database,
 * copied into the session when it belongs to the logged-in user, put in the memory cache, and
 * finally handed to the listener. Every failure reaches the listener as onFailure(null), dropping
 * the error message.
 */
package com.lorvelix.engine;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.UserInfoDAO;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.UserInfoMapResult;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.session.UserSession;

public class UserInfoLoader {

    private static final String TAG = UserInfoLoader.class.getSimpleName();
    private static UserInfoLoader instance;

    private UserInfoLoader() {
    }

    /**
     * The whole method is synchronized, so concurrent first calls cannot build two loaders.
     */
    public static synchronized UserInfoLoader getInstance() {
        if (instance == null) {
            instance = new UserInfoLoader();
        }
        return instance;
    }

    /**
     * listener may be null; each call to it is guarded.
     */
    public void loadUserInfo(final String jid, final ResultListener listener) {
        UserDataClient client = new UserDataClient();
        client.getUserInfoMapByJid(jid, new NetCallback<UserInfoMapResult, String>() {
            @Override
            public void onSuccess(UserInfoMapResult result) {
                // A non-null, non-empty map counts as success even when it has no entry for jid.
                // In that case userInfo is null, and the listener gets onSuccess(null).
                if (result != null && !result.infos.isEmpty()) {
                    UserInfo userInfo = result.infos.get(jid);
                    if (userInfo != null) {
                        UserInfoDAO.saveOrUpdate(userInfo);
                    }
                    // Only the logged-in user's own record replaces the session copy; with no
                    // current user, the session is left untouched.
                    if (userInfo != null && UserSession.getCurrentUser() != null && userInfo.jid.equals(UserSession.getCurrentUser().jid)) {
                        UserSession.setUserInfo(userInfo);
                    }
                    UserInfoCache.getInstance().cacheUserInfo(userInfo);
                    if (listener != null) {
                        listener.onSuccess(userInfo);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(null);
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                if (listener != null) {
                    listener.onFailure(null);
                }
            }
        });
    }
}
