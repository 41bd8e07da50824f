/*
 * Bridges the app and the Cocos2d-x game in both directions. Outgoing data is built as an Action
 * subclass, stamped with an app_* action name and serialized with Gson, then handed to
 * Cocos2dBridge.callCocos on the GL thread through runOnGLThread. Incoming JSON strings from the
 * game enter through handleAction and are queued on mHandler, which parses each one and dispatches
 * its cocos_* action to a single AppInterface method. startLoadGame and gameError also post
 * through mHandler, so every AppInterface call made here runs on that handler's thread.
 */
package com.lorvelix.game.data;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.entity.Friend;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.network.http.data.result.WerewolfDetail;
import com.lorvelix.util.Logger;
import com.google.gson.Gson;

import java.util.List;

import org.cocos2dx.javascript.Cocos2dBridge;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHandler {

    /**
     * The GL thread of this activity carries every call into the game, and its destroyed state
     * stops incoming dispatch.
     */
    private Cocos2dxActivity mAct;
    /**
     * Receives every request from the game; all calls to it go through mHandler.
     */
    private AppInterface appInterFace;

    /**
     * Action names stamped on outgoing payloads; incoming messages use cocos_ names instead,
     * matched in mHandler.
     */
    public static final String ACTION_SET_ENVIRONMENT_INFO = "app_environment_info";
    public static final String ACTION_SET_PERSON_INFO = "app_person_Info";
    public static final String ACTION_SET_CALL_LIST = "app_get_call_list";
    public static final String ACTION_SET_GAME_INFO = "app_game_info";

    public static final String ACTION_FRIEND_RESULT = "app_send_is_friend";
    public static final String ACTION_SHOT_FINISH = "app_hide_shot_state";
    public static final String ACTION_SHARE_INSTALL_STATE = "app_share_install_state";
    /**
     * Used only by sendServerAction to wrap server messages.
     */
    public static final String ACTION_APP_SERVER = "app_web_socket";

    public GameHandler(Cocos2dxActivity act, AppInterface appInterFace) {
        mAct = act;
        this.appInterFace = appInterFace;
    }

    /**
     * Posts to the GL thread the bridge call reporting that gameName has finished loading.
     */
    public void loadGame(final String gameName) {
        mAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dBridge.loadGameFinish(gameName);
            }
        });
    }

    /**
     * Posts onStartLoadGame to mHandler instead of calling it directly, so the app callback runs
     * on the handler's thread whatever thread calls this.
     */
    public void startLoadGame() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                appInterFace.onStartLoadGame();
            }
        });
    }

    /**
     * The boolean becomes 1 or 0 and the numeric room id becomes text: a roomId of 1024 is sent as
     * "1024".
     */
    public void setEnvironmentInfo(boolean isDebug, long roomId, String jid, RoomInfo room, UserInfo user) {
        ActionEnvironment action = new ActionEnvironment();
        if(isDebug) action.isDebug = 1;
        else action.isDebug = 0;
        action.roomId = String.valueOf(roomId);
        action.jid = jid;
        action.room_info = room;
        action.user_info = user;
        action.action = ACTION_SET_ENVIRONMENT_INFO;

        callCocosByAction(action);
    }

    /**
     * Stamps a fixed action name onto a payload and sends it; a null payload is dropped silently.
     * As an inner class, each instance sends through its own GameHandler.
     */
    public class Callback<T extends Action> {

        private String action;

        public Callback(String action) {
            this.action = action;
        }

        public void call(T action) {
            if (action != null) {
                // Overwrites any action name already set on the payload.
                action.action = this.action;
                callCocosByAction(action);
            }
        }
    }

    /**
     * is_success follows the null check on gameData. Gson's default settings leave a null
     * person_info out of the JSON.
     */
    public void setUserGameDetail(WerewolfDetail.GameData gameData) {
        ActionPersonInfo action = new ActionPersonInfo();
        action.action = ACTION_SET_PERSON_INFO;
        action.person_info = gameData;
        action.is_success = gameData == null ? 0 : 1;
        callCocosByAction(action);
    }

    /**
     * A null list gives is_success 0, and call_list is then left out of the JSON.
     */
    public void setCallList(List<Friend> callList) {
        ActionFriendList action = new ActionFriendList();
        action.action = ACTION_SET_CALL_LIST;
        action.call_list = callList;
        action.is_success = callList == null ? 0 : 1;
        callCocosByAction(action);
    }

    /**
     * Queues the raw string on mHandler. Parsing and dispatch happen later on the handler's
     * thread, in the order messages were sent.
     */
    public void handleAction(String message) {
        Message msg = new Message();
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    public void endGame() {

    }

    /**
     * Serialization happens inside the runnable. Changes made to the payload after this call, but
     * before the runnable runs, are therefore included in what the game receives.
     */
    private <T extends Action> void callCocosByAction(final T action) {
        mAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dBridge.callCocos(new Gson().toJson(action));
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the GameHandler.
     * handleMessage handles only the String messages from handleAction; posted Runnables run
     * without passing through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Drops queued messages once the activity is destroyed, so no game request reaches the
            // app after that.
            if (mAct.isDestroyed()){
                return;
            }

            String action = (String) msg.obj;
            JSONObject actionObj = null;
            // Invalid JSON is printed and leaves actionObj null, so the message is ignored.
            try {
                actionObj = new JSONObject(action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (actionObj != null) {
                // A missing action gives "", which matches no case, so the message is only logged.
                String actionStr = actionObj.optString("action");
                Logger.info("cocos_app", action);
                switch (actionStr) {
                    // 获取可呼叫的好友名单
                    case "cocos_get_call_friend_list":
                        appInterFace.getFriendList();
                        break;
                    // 呼叫好友
                    case "cocos_call_people":
                        // getString throws when jid is missing; the exception is printed and
                        // callFriend is skipped.
                        try {
                            String calljid = actionObj.getString("jid");
                            appInterFace.callFriend(calljid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // 显示房间详情，房卡显示什么的
                    case "cocos_room_detail":
                        appInterFace.showRoomCard();
                        break;
                    // 显示提示信息
                    case "cocos_show_tips":
                        // Missing icon or text becomes 0 or "", and showTips is still called.
                        int icon = actionObj.optInt("icon");
                        String tipTxt = actionObj.optString("text");
                        appInterFace.showTips(icon, tipTxt);
                        break;
                    // 对用户的操作
                    case "cocos_private_user_action":
                        // Both jid and type are required; if either is missing, onUserAction is
                        // not called.
                        try {
                            String jid = actionObj.getString("jid");
                            String type = actionObj.getString("type");
                            appInterFace.onUserAction(jid, type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // 查看用户个人信息
                    case "cocos_user_detail":
                        try {
                            String jid = actionObj.getString("jid");
                            appInterFace.toUserPage(jid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // 赠送礼物
                    case "cocos_send_flower":
                        // A missing jid is passed on as an empty string.
                        appInterFace.openSendFlower(actionObj.optString("jid"));
                        break;
                    // 退出游戏
                    case "cocos_exit":
                        appInterFace.onExitGame();
                        break;
                    // 打开玩法说明界面
                    case "cocos_jump_rule":
                        appInterFace.jumpRule();
                        break;
                    // 显示对局详情页面
                    case "cocos_get_person_info":
                        // Missing jid or type values reach the app as empty strings.
                        appInterFace.getUserGameDetail(actionObj.optString("jid"), actionObj.optString("type"));
                        break;
                    // 游戏初始化完成
                    case "cocos_game_init_done":
                        appInterFace.onGameInit();
                        break;
                    // 游戏结束
                    case "cocos_game_complete":
                        appInterFace.onGameComplete();
                        break;
                    case "cocos_get_is_friend":
                        appInterFace.getIsFriend(actionObj.optString("jid"));
                        break;
                    // 是否显示chat
                    case "cocos_display_chat":
                        try {
                            // Only exactly 1 means visible; 0, 2 or any other number hides the
                            // chat, and a missing or non-numeric value skips the call.
                            int visible = actionObj.getInt("visible");
                            appInterFace.changeVisiable(visible == 1 ? true : false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // 更改高度
                    case "cocos_update_chat_location":
                        try {
                            // A missing or non-numeric height throws, and updateChatHeight is
                            // skipped.
                            int height = actionObj.getInt("height");
                            appInterFace.updateChatHeight(height);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // 发送消息给服务器
                    case "cocos_web_socket":
                        try {
                            appInterFace.sendMsgToServer(actionObj.getString("content"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "cocos_share_room":
                        // Re-parses the whole raw string with Gson, so ShareData reads its fields
                        // from the top level of the message.
                        appInterFace.onShare(new Gson().fromJson(action, ShareData.class));
                        break;
                    case "cocos_voice":
                        // A missing type or channel_name reaches the app as an empty string.
                        String voiceType = actionObj.optString("type");
                        String voiceChannel = actionObj.optString("channel_name");
                        appInterFace.onVoiceAction(voiceType, voiceChannel);
                        break;
                    case "cocos_get_share_install_state":
                        try {
                            String type = actionObj.getString("type");
                            appInterFace.getShareInstallState(type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "cocos_share_image":
                        String path = actionObj.optString("path");
                        // An empty or missing path is ignored instead of forwarded.
                        if (!TextUtils.isEmpty(path)) {
                            appInterFace.onShareImage(path);
                        }
                        break;
                }
            }
        }
    };

    /**
     * isFriend is sent as is_success, 1 or 0, together with the jid it concerns.
     */
    public void setIsFriend(String jid, boolean isFriend) {
        ActionFriendResult action = new ActionFriendResult();
        action.jid = jid;
        action.action = ACTION_FRIEND_RESULT;
        action.is_success = isFriend ? 1: 0;
        callCocosByAction(action);
    }

    /**
     * The install flag is sent as 1 or 0 alongside the share type.
     */
    public void setShareInstall(String type, boolean install) {
        ActionShareInstall action = new ActionShareInstall();
        action.type = type;
        action.action = ACTION_SHARE_INSTALL_STATE;
        action.install = install ? 1 : 0;
        callCocosByAction(action);
    }

    /**
     * Sends a bare Action, which Gson writes as {"action":"app_hide_shot_state","ret":1}.
     */
    public void shotFinish() {
        Action action = new Action();
        action.action = ACTION_SHOT_FINISH;
        callCocosByAction(action);
    }

    /**
     * Implemented by the app. Each incoming cocos_* action maps to one method here, and
     * onStartLoadGame and onGameError are posted by startLoadGame and gameError; all of them run
     * on mHandler's thread.
     */
    public interface AppInterface {

        void showRoomCard();

        void openSendFlower(String jid);

        void toUserPage(String jid);

        void onExitGame();

        void jumpRule();

        void getUserGameDetail(String jid, String type);

        void onUserAction(String jid,String type);

        void getFriendList();

        void onGameInit();

        void callFriend(String jid);

        void onGameComplete();

        void showTips(int icon, String text);

        void getIsFriend(String jid);

        void changeVisiable(boolean visible);

        void updateChatHeight(int height);

        void onShare(ShareData share);

        void onVoiceAction(String type, String channel);

        void sendMsgToServer(String msg);

        void onGameError(String errMsg);

        void getShareInstallState(String type);

        void onStartLoadGame();

        void onShareImage(String path);
    }

    // 传递各个应用内容
    public void setGameInfo(RoomInfo roomInfo, UserInfo userInfo) {
        // Gson writes room_info and user_info under these exact field names.
        GameInfo info = new GameInfo();
        info.room_info = roomInfo;
        info.user_info = userInfo;
        info.action = ACTION_SET_GAME_INFO;
        callCocosByAction(info);
    }

    /**
     * Embeds the server message as a nested JSON object, not a string: the input {"x":1} is sent
     * as {"action":"app_web_socket","content":{"x":1}}. Input that is not a JSON object throws, is
     * printed, and nothing is sent.
     */
    public void sendServerAction(String msg) {
        try {
            JSONObject data = new JSONObject(msg);
            JSONObject wrapData = new JSONObject();
            wrapData.put("action", ACTION_APP_SERVER);
            wrapData.put("content", data);
            // Goes through callCocos because the payload is already a JSON string and not an
            // Action.
            callCocos(wrapData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts onGameError to mHandler; like any posted runnable, it does not pass the destroyed
     * check in handleMessage.
     */
    public void gameError(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                appInterFace.onGameError(msg);
            }
        });
    }

    /**
     * Logs the JSON under the tag Test, then sends it to the bridge on the GL thread.
     */
    private void callCocos(final String result){
        mAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Test", "callCocos >>> " + result);
                Cocos2dBridge.callCocos(result);
            }
        });
    }
}
