/*
 * Singleton preferences whose file is the current user's jid plus "_sp", or "guest_sp" when there
 * is no user, chosen again on each call.
 */
package com.lorvelix.common.prefs;

import com.lorvelix.session.UserSession;

public class UserPrefs extends BasePrefs {

    private UserPrefs() {
    }

    /**
     * The holder class delays creation until getInstance first runs.
     */
    private static class InstanceHolder {
        static UserPrefs instance = new UserPrefs();
    }

    public static BasePrefs getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    protected String fileName(String key) {
        return (UserSession.getCurrentUser() == null ? "guest" : UserSession.getCurrentUser().jid) + "_sp";
    }
}
