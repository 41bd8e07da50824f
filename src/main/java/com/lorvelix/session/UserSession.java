/*
 * Holds the logged-in user's session in static fields, loading each value lazily from persistent
 * storage. The User comes from HyConfigPrefs under "queen_user" and the rest from ObjectCache
 * keyed by class. Setters update memory and, when update is true, persist the value.
 * clearAllSessions wipes every field and stored copy, then shuts down the connection thread and
 * closes the IM database. setLoginResult fills the session from a login response.
 */
package com.lorvelix.session;

import android.text.TextUtils;

import com.lorvelix.common.prefs.HyConfigPrefs;
import com.lorvelix.common.prefs.ObjectCache;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.connection.ConnectManager;
import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.User;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.InviteCompany;
import com.lorvelix.network.http.data.result.InviteCompanyList;
import com.lorvelix.network.http.data.result.LevelRoleList;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.network.http.data.result.Setting;
import com.lorvelix.network.http.data.result.UserInfoMapResult;

import java.util.ArrayList;

public class UserSession {
    private static final String TAG = UserSession.class.getSimpleName();

    private static User currentUser;
    private static UserInfo currentUserInfo;

    private static Setting setting;

    private static InviteCompanyList inviteCompanyList;
    private static LevelRoleList levelRoleList;

    /**
     * If nothing is stored this returns null and retries the lookup on the next call.
     */
    public static User getCurrentUser() {
        if(currentUser == null){
            currentUser = (User) HyConfigPrefs.getInstance().getObject("queen_user", User.class);
        }
        return currentUser;
    }

    /**
     * Complete means nickname, birthday, zodiac and gender are all non-empty; a null userInfo is
     * incomplete.
     */
    public static boolean isUserInfoComplete(UserInfo userInfo){
        if(userInfo == null || TextUtils.isEmpty(userInfo.nickname)
                || TextUtils.isEmpty(userInfo.birthday)
                || TextUtils.isEmpty(userInfo.zodiac)
                || TextUtils.isEmpty(userInfo.gender)){
            return false;
        }
        return true;
    }

    public static String getRecentLogin(){
        return HyConfigPrefs.getInstance().getString("recent_login");
    }

    public static void setRecentLogin(String account){
        HyConfigPrefs.getInstance().putString("recent_login", account);
    }

    public static void setCurrentUser(User user) {
        setCurrentUser(user, true);
    }

    public static void setCurrentUser(User user, boolean update) {
        if (user != null) {
            // Keeps the previous password when the new User has an empty one, so an update without
            // a password doesn't drop it. A null user is ignored.
            if(currentUser != null && TextUtils.isEmpty(user.userPwd)){
                user.userPwd = currentUser.userPwd;
            }
            currentUser = user;
            // With update false only memory changes. Because getCurrentUser reloads only when the
            // field is null, the stored copy stays older until the next persisting call.
            if (update) {
                HyConfigPrefs.getInstance().putObject("queen_user", currentUser);
            }
        }
    }

    public static void refreshCurrentUserInfo(){
        if(getCurrentUser() != null) {
            UserDataClient dataClient = new UserDataClient();
            dataClient.getUserInfoMapByJid(getCurrentUser().jid, new UICallBack() {
                @Override
                public void onUICallBack(Object data) {
                    handleUserInfoMap((UserInfoMapResult) data);
                }

                public void handleUserInfoMap(UserInfoMapResult result) {
                    // Applies the refresh only when user info is already loaded. If the response
                    // map has no entry for the jid, setUserInfo ignores the null, yet the refresh
                    // notifier still fires.
                    if (result != null && result.isSuccess() && getUserInfo() != null) {
                        setUserInfo(result.infos.get(getCurrentUser().jid));
                        ProtocolHandlers.getInstance().userInfoRefreshNotifier.notifyChanged();
                    }
                }
            });
        }
    }

    public static void clearCurrentUser() {
        currentUser = null;
        HyConfigPrefs.getInstance().remove("queen_user");
    }

    /**
     * Returns null when nothing is cached or stored, and retries the ObjectCache lookup on the
     * next call.
     */
    public static UserInfo getUserInfo() {
        if (currentUserInfo == null) {
            currentUserInfo = ObjectCache.getInstance().get(UserInfo.class);
        }
        return currentUserInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        setUserInfo(userInfo, true);
    }

    public static void setUserInfo(UserInfo userInfo, boolean update) {
        if (userInfo != null) {
            currentUserInfo = userInfo;
            // Listeners are notified before the new info is persisted.
            ProtocolHandlers.getInstance().userInfoHandler.notifyChanged();
            if (update) {
                ObjectCache.getInstance().put(currentUserInfo);
            }
        }
    }

    public static void clearUserInfo() {
        currentUserInfo = null;
        ObjectCache.getInstance().remove(UserInfo.class);
    }

    public static void setSetting(Setting s, boolean update) {
        if (s != null) {
            setting = s;
            if (update) {
                ObjectCache.getInstance().put(setting);
            }
        }
    }

    /**
     * Leaves an empty Setting in memory rather than null, while the stored copy is removed.
     */
    public static void resetSetting() {
        setting = new Setting();
        ObjectCache.getInstance().remove(Setting.class);
    }

    public static ArrayList<InviteCompany> getInviteCompanies() {
        if(inviteCompanyList == null){
            inviteCompanyList = ObjectCache.getInstance().get(InviteCompanyList.class);
        }
        return inviteCompanyList == null ? null : inviteCompanyList.inviteCompanyArrayList;
    }

    public static void addInviteCompany(InviteCompany inviteCompany) {
        // Loads any stored list first, so the new entry is appended to it instead of a one-item
        // list being persisted over it.
        getInviteCompanies();
        if (inviteCompanyList == null) {
            inviteCompanyList = new InviteCompanyList();
        }
        if (inviteCompanyList.inviteCompanyArrayList == null) {
            inviteCompanyList.inviteCompanyArrayList = new ArrayList<>();
        }
        inviteCompanyList.inviteCompanyArrayList.add(inviteCompany);
        ProtocolHandlers.getInstance().inviteCompanyNotifier.notifyChanged();
        ObjectCache.getInstance().put(inviteCompanyList);
    }

    public static void setInviteCompanies(ArrayList<InviteCompany> inviteCompanies) {
        if (inviteCompanyList == null) {
            inviteCompanyList = new InviteCompanyList();
        }
        // A null argument keeps the wrapper but nulls its list, so getInviteCompanies then returns
        // null while the wrapper is still persisted.
        if (inviteCompanies != null) {
            inviteCompanyList.inviteCompanyArrayList = inviteCompanies;
        } else {
            inviteCompanyList.inviteCompanyArrayList = null;
        }
        ProtocolHandlers.getInstance().inviteCompanyNotifier.notifyChanged();
        ObjectCache.getInstance().put(inviteCompanyList);
    }

    public static void clearLevelRoleList() {
        levelRoleList = null;
        ObjectCache.getInstance().remove(LevelRoleList.class);
    }

    public static LevelRoleList getLevelRoleList() {
        if(levelRoleList == null){
            levelRoleList = ObjectCache.getInstance().get(LevelRoleList.class);
        }
        return  levelRoleList;
    }

    public static void setLevelRoleList(LevelRoleList list) {
        levelRoleList = list;
        // Passing null empties only the in-memory field; the stored copy stays and
        // getLevelRoleList reloads it, whereas clearLevelRoleList removes both.
        if (levelRoleList != null) {
            ObjectCache.getInstance().put(levelRoleList);
        }
    }

    public static void clearInviteCompanyList() {
        inviteCompanyList = null;
        ObjectCache.getInstance().remove(InviteCompanyList.class);
    }

    public static void clearAllSessions(){
        UserSession.clearCurrentUser();
        UserSession.clearUserInfo();
        UserSession.resetSetting();
        UserSession.clearInviteCompanyList();
        UserSession.clearLevelRoleList();
        // The thread reference is cleared after shutdown, so this step is skipped on a repeated
        // call.
        if(ConnectManager.getInstance().connectionThread != null) {
            ConnectManager.getInstance().connectionThread.shutdown();
            ConnectManager.getInstance().connectionThread = null;
        }
        if (IMDBHelper.getInstance() != null) {
            IMDBHelper.getInstance().closeDB();
        }
    }

    public static void setLoginResult(LoginResult result){
        setLoginResult(result, true);
    }

    /**
     * result must be non-null. Null user, info or setting fields are skipped by their setters, and
     * a non-null levelRoleList is persisted even when update is false.
     */
    public static void setLoginResult(LoginResult result, boolean update){
        UserSession.setCurrentUser(result.user, update);
        UserSession.setUserInfo(result.userInfo, update);
        UserSession.setSetting(result.settingResult, update);
        UserSession.setLevelRoleList(result.levelRoleList);
    }

}
