/*
 * Handles custom goods notifications through one shared engine, which getInstance builds lazily
 * with double-checked locking. handleGoodsMsg filters each incoming message by type range and
 * copies it into a BaseNotifyMsg. It saves that message unless its type is a new-goods type, then
 * parses the body as JSON. It then cleans up a group mailbox where needed, notifies handlers and,
 * for two saved types, raises a status-bar notification.
 */
package com.lorvelix.engine;

import campus.protocol.messages.qd_message;

import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.entity.GoodsMsg;
import com.lorvelix.happy.messages.presenter.MainMessagePresenter;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.util.HandlerNotifier;
import com.lorvelix.util.Logger;
import com.lorvelix.util.NotificationHelper;
import com.google.gson.Gson;

/**
 * 定制物品消息
 */
public class GoodsMsgEngine extends HandlerNotifier {
    private String tag = "GoodsMsgEngine";

    /**
     * This field is volatile so that a thread reading it outside the lock sees a fully built
     * engine.
     */
    private static volatile GoodsMsgEngine instance;
    private NotifyMsgDAO notifyMsgDAO = new NotifyMsgDAO();

    Gson gson;

    private GoodsMsgEngine(){
        super(801);
        gson = new Gson();
    }

    public static GoodsMsgEngine getInstance(){
        if(instance == null) {
            synchronized (GoodsMsgEngine.class) {
                if (instance == null) {
                    instance = new GoodsMsgEngine();
                }
            }
        }

        return instance;
    }


    public void handleGoodsMsg(qd_message msg, int msg_type){
        if(msg == null) return;

        Logger.info(tag, "handleMsg msg.message_type: "+msg_type);

        // Only types from 100132000 to 100134999 go further; anything else returns without saving
        // or notifying.
        if(msg_type < 100132000 || msg_type >= 100135000){   //只有定制消息
            return;
        }

        BaseNotifyMsg baseMsg = new BaseNotifyMsg();
        baseMsg.msg_id = msg.message_id;
        baseMsg.msg_type = msg_type;
        // The timestamp is narrowed to int, so it must fit in an int.
        baseMsg._time = msg.message_time.intValue();
        baseMsg.sender_jid = msg.sender_jid;
        if (msg.message_extra != null) {
            baseMsg.msg_body = msg.message_extra.utf8();
        }

        long  ret;
        // The four new-goods types reach handlers but are never saved. Setting ret to -1 also
        // keeps them from raising a status-bar notification.
        if (baseMsg.msg_type == MsgType.MSG_NOTIFY_NEW_GOODS_GROUP 
        		|| baseMsg.msg_type == MsgType.MSG_NOTIFY_NEW_GOODS_FRIEND
        		|| baseMsg.msg_type == MsgType.MSG_NOTIFY_NEW_GOODS_SAME_BUILDING 
        		|| baseMsg.msg_type == MsgType.MSG_NOTIFY_NEW_GOODS_SAME_COMPANY) {
        	Logger.verbose(tag, "相关组织或人有新商品");
        	ret = -1;
		}else{       
			ret = notifyMsgDAO.save(baseMsg);
		}
        try {
        	// A parse failure is only logged, so later steps must null-check mGoodsMsg.
        	baseMsg.mGoodsMsg = gson.fromJson(baseMsg.msg_body, GoodsMsg.class);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "解析gson失败");
        }
        // Being removed from a group also deletes that group's mailbox, keyed by the group id as a
        // string.
        if (msg_type == MsgType.MSG_NOTIFY_DELETED_FROM_GROUP && baseMsg.mGoodsMsg != null && baseMsg.mGoodsMsg.group != null) {
            MailBoxDAO.deleteMailBox("" + baseMsg.mGoodsMsg.group.groupId, 1);
        }
        // Handlers receive every in-range message, whether or not it was saved or parsed.
        notifyHandlers(baseMsg);
        // 已保存的这两类消息发送状态栏通知，计数为1
        if (ret != -1
                && (msg_type == 100132004 || msg_type == 100132003)) {
            // A negative type means no status-bar notification is shown.
            int type = MainMessagePresenter.typeOfMsg(baseMsg.msg_type);
            if (type >= 0) {
                NotificationHelper.NotifyMessage notifyMessage = new NotificationHelper.NotifyMessage();
                // Only type 0 gets a title, taken from the friend's nickname. If the body lacks a
                // friend, the exception is caught and the title stays unset.
                if (type == 0) {
                    try {
                        GoodsMsg goodsMsg = gson.fromJson(baseMsg.msg_body, GoodsMsg.class);
                        notifyMessage.title = goodsMsg.friend.nickname;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("GoodsMsgEngine", "解析Gson异常");
                    }
                }
                notifyMessage.chatId = type + "";
                notifyMessage.count = 1;
                notifyMessage.subtype = type;
                String content = null;
                try {
                    // The body is parsed again here. If parsing fails, content stays null but the
                    // notification is still shown.
                    GoodsMsg goodsMsg = gson.fromJson(baseMsg.msg_body, GoodsMsg.class);
                    content = goodsMsg.content;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifyMessage.content = content;
                NotificationHelper.getInstance().showGoodsNotification(notifyMessage);
            }
        }
    }
}
