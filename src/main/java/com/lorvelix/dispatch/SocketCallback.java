package com.lorvelix.dispatch;

import android.text.TextUtils;

import campus.protocol.messages.qd_mailer;

import com.lorvelix.callback.TaskBase;
import com.lorvelix.connection.CallbackManager;
import com.lorvelix.connection.ConnectManager;
import com.lorvelix.connection.ConnectionThread;
import com.lorvelix.connection.PacketManager;
import com.lorvelix.db.dao.ConfigDataDAO;
import com.lorvelix.engine.GroupEngine;
import com.lorvelix.engine.LoginEngine;
import com.lorvelix.engine.MessageEngine;
import com.lorvelix.network.socket.SocketListener;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.base.QdMailerType;
import com.lorvelix.protocol.model.QdError;
import com.lorvelix.protocol.util.ProtocolUtils;
import com.lorvelix.util.Logger;

/**
 * 长连接回调：把收到的 qd_mailer 交给等待它的请求回调，或按推送类型处理。
 */
public class SocketCallback implements SocketListener {
    private static final String TAG = SocketCallback.class.getSimpleName();

    public interface ConnectListener {
        void onConnected();
    }

    private ConnectListener listener;

    public SocketCallback(ConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConnected() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onDisconnected() {
        LoginEngine.getInstance().loggedIn = false;
        ConnectManager.getInstance().onDisconnected();
    }

    @Override
    public void onDataReceived(byte[] data) {
        if (Protocol.isPingData(data)) {
            return;
        }
        qd_mailer mailer = Protocol.compostToMsg(data);
        if (mailer == null) {
            return;
        }
        int mailerType = ProtocolUtils.convert(mailer.mailer_type);
        int resultCode = ProtocolUtils.convert(mailer.result_code);
        Logger.info(TAG, "recv mailer type:" + mailerType + ", serial:" + mailer.mailer_serial + ", result:" + resultCode);
        switch (mailerType) {
            case QdMailerType.QD_NOTIFY.QD_MESSAGE_NOTIFY:
                onMessageNotify(mailer);
                break;
            case QdMailerType.QD_NOTIFY.QD_RELOGIN_NOTIFY:
                if (resultCode == QdError.QdMessageError.ERROR_OTHER_DEVICE_LOGIN) {
                    LoginEngine.getInstance().logout(null);
                    ProtocolHandlers.getInstance().kickoutHandler.trigger();
                } else {
                    LoginEngine.getInstance().autoLogin(false);
                }
                break;
            case QdMailerType.QD_NOTIFY.QD_RECONNECT_NOTIFY:
                ConnectionThread connectionThread = ConnectManager.getInstance().connectionThread;
                if (connectionThread != null) {
                    connectionThread.disconnect(true);
                }
                break;
            default:
                long serial = ProtocolUtils.convert(mailer.mailer_serial);
                TaskBase task = CallbackManager.getInstance().remove(serial);
                PacketManager.getInstance().removePending(serial);
                if (task != null) {
                    if (resultCode == QdError.QD_RES_CODE.OK) {
                        task.onSuccess(mailer);
                    } else {
                        QdError error = new QdError();
                        error.errorId = resultCode;
                        task.onFailure(error);
                    }
                }
                break;
        }
    }

    /**
     * 新消息通知：refer_to 为空是单聊信箱，否则是群 id。推送只触发一次拉取。
     */
    private void onMessageNotify(qd_mailer mailer) {
        String referTo = null;
        if (mailer.response_set != null && mailer.response_set.qd_message_notify != null) {
            referTo = mailer.response_set.qd_message_notify.refer_to;
        }
        if (TextUtils.isEmpty(referTo)) {
            MessageEngine.getInstance().fetchMessages(ConfigDataDAO.queryClientReadId(), 20);
        } else {
            long gid = Long.parseLong(referTo);
            GroupEngine.getInstance().getGroupMessages(gid, ConfigDataDAO.queryGroupReadId(gid), 0, null);
        }
    }
}
