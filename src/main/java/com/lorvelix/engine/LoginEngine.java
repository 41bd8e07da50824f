package com.lorvelix.engine;

import android.os.Build;
import android.text.TextUtils;

import campus.protocol.messages.qd_mailer;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.callback.TaskBase;
import com.lorvelix.campus.QDApplication;
import com.lorvelix.common.prefs.HyConfigPrefs;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.urls.UrlConfig;
import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.ReceiptMsg;
import com.lorvelix.db.bean.User;
import com.lorvelix.db.dao.ConfigDataDAO;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.db.dao.ReceiptMsgDAO;
import com.lorvelix.entity.DispatchInfo;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.dispatch.SocketCallback;
import com.lorvelix.connection.ConnectManager;
import com.lorvelix.connection.ConnectionThread;
import com.lorvelix.connection.MessageCounter;
import com.lorvelix.connection.PacketManager;
import com.lorvelix.session.GroupCache;
import com.lorvelix.session.MailBoxCache;
import com.lorvelix.session.NetworkState;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.session.UserSession;
import com.lorvelix.network.http.data.DispatchRequest;
import com.lorvelix.transfer.upload.UploadManager;
import com.lorvelix.util.Logger;
import com.lorvelix.util.RandomUtil;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.TrackLog;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.base.RC4Key;
import com.lorvelix.protocol.model.InitLoginReq;
import com.lorvelix.protocol.model.InitLoginResp;
import com.lorvelix.protocol.model.LoginReq;
import com.lorvelix.protocol.model.LoginResp;
import com.lorvelix.protocol.model.QdError;

import java.util.List;

public class LoginEngine {
    private static final String TAG = LoginEngine.class.getSimpleName();
    private static volatile LoginEngine instance;
    public boolean loggedIn = false;
    public boolean loggingIn = false;
    private boolean autoLoginRunning = false;
    private long lastAutoLoginTime = 0;
    private int retryCount = 0;
    private int routerIndex;

    private LoginEngine() {
    }

    public static LoginEngine getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (LoginEngine.class) {
                if (instance == null) {
                    instance = new LoginEngine();
                }
            }
            return instance;
        }
    }

    public void autoLogin(boolean hasNet) {
        boolean isNeedLogin = HyConfigPrefs.getInstance().getBoolean("is_need_operation_login", true);
        if (isNeedLogin) {
            startLogin(false);
        } else {
            doAutoLogin(true, hasNet);
        }
    }

    public void startLogin(final boolean isAutoLogin) {
        disconnect();
        loggingIn = true;

        User user = UserSession.getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.jid)) {
            loggingIn = false;
            saveAutoLoginPreference(isAutoLogin);
        } else {//登录
            requestDispatch(isAutoLogin);
        }
    }

    public void disconnect() {
        loggedIn = false;
        if (ConnectManager.getInstance().connectionThread != null) {
            ConnectManager.getInstance().connectionThread.shutdown();
            ConnectManager.getInstance().connectionThread = null;
        }
    }

    private void requestDispatch(final boolean isAutoLogin) {
        DispatchRequest request = new DispatchRequest();
        request.dispatch(NetworkState.getInstance().getState(), UserSession.getCurrentUser().jid, new NetCallback() {
            @Override
            public void onSuccess(Object d) {
                handleDispatchInfo((DispatchInfo) d);
            }

            @Override
            public void onFailed(Object msg) {
                handleDispatchError((String) msg);
            }

            private void handleDispatchError(String msg) {
                resetLoginState();
            }

            private void resetLoginState() {
                if (autoLoginRunning) {
                    autoLoginRunning = false;
                }
                loggingIn = false;
                saveAutoLoginPreference(isAutoLogin);
            }

            private void handleDispatchInfo(DispatchInfo dispatchInfo) {
                boolean hasDispatch = dispatchInfo != null && (dispatchInfo.msgRouters != null && !dispatchInfo.msgRouters.isEmpty());
                if (hasDispatch) {
                    Logger.info(TAG, "router >>> " + dispatchInfo.msgRouters.size());
                    HyConfigPrefs.getInstance().putObject("dispatch", dispatchInfo);
                    DispatchInfo.DispatchEntity router = dispatchInfo.msgRouters.get(0);
                    SocketCallback callback = new SocketCallback(new SocketCallback.ConnectListener() {
                        @Override
                        public void onConnected() {
                            sendInitLogin(isAutoLogin);
                        }
                    });
                    new ConnectionThread(callback, router.ip, router.port);
                } else {
                    TrackLog.write("dispatcher:addr is null: " + (dispatchInfo == null || dispatchInfo.msgRouters == null || dispatchInfo.msgRouters.isEmpty()));
                    resetLoginState();
                }
            }
        });
    }

    public void doAutoLogin(final boolean isAutoLogin, boolean hasNet) {
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            Logger.verbose(TAG, "doAutoLoginReq----scheduleReconnect");
            ConnectManager.getInstance().reconnectWithBackoff();
            Logger.info(TAG, "Net is not connected. so needn't auto login.");
            TrackLog.write("LoginEngine doAutoLoginReq net is not connected. so needn't auto login.");
            return;
        }

        Logger.verbose(TAG, "doAutoLoginReq----getCurUser");
        User curUser = UserSession.getCurrentUser();
        if (curUser == null || TextUtils.isEmpty(curUser.jid)) {
            Logger.info(TAG, "user is null");
            return;
        }

        long curTime = System.currentTimeMillis();
        if (autoLoginRunning && (curTime - lastAutoLoginTime) < (60 * 1000)) {
            TrackLog.write("LoginEngine doAutoLoginReq is doing, so do nothing.");
            ConnectManager.getInstance().scheduleReconnect(60 * 1000);
            return;
        }

        lastAutoLoginTime = curTime;
        loggedIn = false;

        if (ConnectManager.getInstance().connectionThread != null) {
            Logger.verbose(TAG, "doAutoLoginReq----disConnect");
            ConnectManager.getInstance().connectionThread.shutdown();
            ConnectManager.getInstance().connectionThread = null;
        }
        Logger.verbose(TAG, "doAutoLoginReq----init");
        IMDBHelper.init(QDApplication.getAppContext(), curUser.jid);
        Logger.verbose(TAG, "doAutoLoginReq----init---end");

        TrackLog.write("LoginEngine doAutoLoginReq ");


        autoLoginRunning = true;
        boolean isRetry;
        if (retryCount >= 5) {
            retryCount = 0;
            isRetry = true;
        } else {
            isRetry = false;
        }

        if (hasNet || isRetry) {
            requestDispatch(isAutoLogin);
        } else {
            final Object dispatcher = HyConfigPrefs.getInstance().getObject("dispatch", DispatchInfo.class);
            DispatchInfo dispatchInfo = (DispatchInfo) dispatcher;
            if (dispatchInfo != null && dispatchInfo.msgRouters != null && !dispatchInfo.msgRouters.isEmpty()) {
                if (routerIndex >= dispatchInfo.msgRouters.size()) {
                    routerIndex = 0;
                }
                DispatchInfo.DispatchEntity router = dispatchInfo.msgRouters.get(routerIndex);
                SocketCallback callback = new SocketCallback(new SocketCallback.ConnectListener() {
                    @Override
                    public void onConnected() {
                        final String deviceId = DisplayUtils.getDeviceId();
                        Logger.info(TAG, "deviceId:" + deviceId);
                        sendInitLogin(isAutoLogin);
                    }
                });
                new ConnectionThread(callback, router.ip, router.port);
            } else {
                requestDispatch(isAutoLogin);
            }
        }


    }

    private synchronized void sendInitLogin(final boolean isAutoLogin) {
        Logger.info(TAG, "execute do login req");
        final String mailerSerial = RandomUtil.randomDigits(6);
        final InitLoginReq initLoginReq = new InitLoginReq(mailerSerial);
        RC4Key.getInstance().curKey = Protocol.getDefaultKey();
        PacketManager.getInstance().enqueue(true, false, initLoginReq, new TaskBase(initLoginReq.getMailerSerial()) {
            @Override
            public void onSuccess(Object t) {
                qd_mailer mailer = (qd_mailer) t;
                InitLoginResp initLoginResp = new InitLoginResp(mailer);
                Logger.info(TAG, initLoginResp.toString());
                sendLogin(initLoginResp.serverRam, isAutoLogin);
            }

            @Override
            public void onFailure(Object t) {
                QdError qErro = (QdError) t;
                Logger.info(TAG, "qerror id:" + qErro.errorId);
                if (autoLoginRunning) {
                    autoLoginRunning = false;
                }
                loggingIn = false;
                saveAutoLoginPreference(isAutoLogin);

            }

            @Override
            public void run() {
                if (autoLoginRunning) {
                    autoLoginRunning = false;
                }
                loggingIn = false;
                saveAutoLoginPreference(isAutoLogin);
            }
        });
    }

    public void clearSession() {
        UserSession.clearAllSessions();
    }

    private void saveAutoLoginPreference(boolean isAutoLogin) {
        if (!isAutoLogin)
            HyConfigPrefs.getInstance().putBoolean("is_need_operation_login", true);
        else
            HyConfigPrefs.getInstance().putBoolean("is_need_operation_login", false);
    }

    private void sendLogin(String serverRam, final boolean isAutoLogin) {
        String pwd = UserSession.getCurrentUser().pwd;
        final String deviceId = DisplayUtils.getDeviceId();
        int networkType = NetworkState.getInstance().getState();
        String moodeId = Build.BRAND;
        String jid = UserSession.getCurrentUser().jid;
        String brand = "android";
        String os_type = "android";
        String app_channel = "1003";
        String layout_ver = UrlConfig.getVersion();
        final LoginReq loginReq = new LoginReq(serverRam, pwd, deviceId, app_channel, networkType, brand, os_type, layout_ver, isAutoLogin, moodeId, jid);
        PacketManager.getInstance().enqueue(true, false, loginReq, new TaskBase(loginReq.getMailerSerial()) {
            @Override
            public void onSuccess(Object t) {
                Logger.info(TAG, "login success");
                loggedIn = true;
                loggingIn = false;
                if (!isAutoLogin)
                    saveAutoLoginPreference(false);
                else {
                    saveAutoLoginPreference(true);
                }
                autoLoginRunning = false;
                retryCount = 0;
                ConnectManager.getInstance().onConnected();
                LoginResp loginResp = new LoginResp((qd_mailer) t);
                SyncTime.setServerTime(loginResp.serverTimeStamp);
                RC4Key.getInstance().curKey = loginResp.sessionKey;
                User user = UserSession.getCurrentUser();
                user.sessionKey = loginResp.sessionKey;
                user.deviceId = deviceId;
                UserSession.setCurrentUser(user);
                TrackLog.write("jid :" + loginResp.senderJid + "login succ.");

                IMDBHelper.init(QDApplication.getAppContext(), user.jid);
                QdOneMsgDAO.updateStatusToFailed();
                MailBoxDAO.updateStateToFailed();

                ProtocolHandlers.getInstance().imLoginHandler.handle((Object) null);
                syncAfterLogin(isAutoLogin);
            }

            @Override
            public void onFailure(Object t) {
                QdError qErro = (QdError) t;
                loggedIn = false;
                retryCount++;
                if (autoLoginRunning) {
                    autoLoginRunning = false;
                }
                loggingIn = false;

                saveAutoLoginPreference(isAutoLogin);

                Logger.info(TAG, "login error isAutoLogin : " + isAutoLogin + "; errorId:" + qErro.toString());
                TrackLog.write("login error isAutoLogin : " + isAutoLogin + "; errorId:" + qErro.toString());
                if (qErro.errorId == QdError.QdMessageError.ERROR_OTHER_DEVICE_LOGIN) {
                    ProtocolHandlers.getInstance().kickoutHandler.trigger();
                    saveAutoLoginPreference(false);
                    if (isAutoLogin) {
                        UserSession.clearAllSessions();
                    }
                }
                if (isAutoLogin) {
                    if (qErro.errorId != QdError.QdMessageError.ERROR_USER_NOT_EXIST
                            && qErro.errorId != QdError.QdMessageError.ERROR_USER_LOCKED) {
                        if (qErro.errorId == QdError.QdMessageError.ERROR_INVALID_USER_PASSWD) {
                        }
                    }
                }
            }

            @Override
            public void run() {
                if (autoLoginRunning) {
                    autoLoginRunning = false;
                }
                loggingIn = false;
                saveAutoLoginPreference(isAutoLogin);
            }
        });
    }

    private void syncAfterLogin(final boolean isAutoLogin) {
        MessageCounter.getInstance().setMsgNum(MailBoxDAO.getUnreadCount());
        ProtocolHandlers.getInstance().unreadCountHandler.trigger();
        QdOneMsgDAO.updateStatusToFailed();
        MailBoxDAO.updateStateToFailed();
        //拉取一下消息
        MessageEngine.getInstance().fetchingMessages = false;
        MessageEngine.getInstance().fetchMessages(ConfigDataDAO.queryClientReadId(), 20);
        //获取群组
        GroupCache.loadGroupList(new GroupCache.Callback2() {
            @Override
            public void onGet(Object data) {
                List<Group> joinGroups = (List<Group>) data;
                loadGroupReadIds(joinGroups);
            }

            @Override
            public void onFail(String msg) {
            }

            private void loadGroupReadIds(List<Group> joinGroups) {
                if (joinGroups != null) {
                    for (int i = 0; i < joinGroups.size(); i++) {
                        Group group = joinGroups.get(i);
                        long readId = ConfigDataDAO.queryGroupReadId(group.groupId);
                        GroupEngine.getInstance().getGroupMessages(group.groupId, readId, 0, null);
                    }
                }

            }
        });

        //继续上传
        UploadManager.getInstance().restartUploadTasks();
        //重发回执
        List<ReceiptMsg> receiptMsgList = ReceiptMsgDAO.queryAll();
        if (receiptMsgList != null) {
            for (int i = 0; i < receiptMsgList.size(); i++) {
                ReceiptMsg receiptMsg = receiptMsgList.get(i);
                if (receiptMsg._msgtype == MsgType.MSG_RECEIPT) {
                    MessageEngine.getInstance().sendReceipt(receiptMsg);
                }
            }
        }
        //需要重发私信
        MailBoxDAO.resetSendState();
    }

    public void onSocketConnectFailed() {
        Logger.info(TAG, "doSocketConnectFailed...");
        TrackLog.write("doSocketConnectFailed..");
        routerIndex++;
        boolean needOperationLogin = HyConfigPrefs.getInstance().getBoolean("is_need_operation_login", true);
        Object dispatcher = HyConfigPrefs.getInstance().getObject("dispatch", DispatchInfo.class);
        if (dispatcher != null) {
            DispatchInfo dispatchInfo = (DispatchInfo) dispatcher;
            if (routerIndex < dispatchInfo.msgRouters.size()) {
                doAutoLogin(!needOperationLogin, false);
            } else {
                routerIndex = 0;
                doAutoLogin(!needOperationLogin, true);
            }
        }
    }

    public void logout(ResultListener resultListener) {
        Logger.verbose("test-im", "setLogout");
        disconnect();
        saveAutoLoginPreference(false);
        UserSession.clearAllSessions();
        UserInfoCache.getInstance().clearCache();
        MailBoxCache.getInstance().clearMailBoxes();
        MessageCounter.getInstance().setBadgeCount(0);

        if (resultListener != null) {
            resultListener.onSuccess(null);
        }
    }
}
