package com.lorvelix.happy.messages.presenter;

import android.os.Message;

import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.happy.presenter.MessageListener;
import com.lorvelix.happy.ui.fragment.MainMessageFragment;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.protocol.base.MsgType;

/**
 * Badge counts for the message tabs: 0 auction, 1 chat, 2 comment, 3 notification. The chat tab
 * counts mailboxes, so row 1 of the type table holds the system notices of the conversation list
 * (ChatBoxFragment.getIdsForType) instead. The comment types are also system notice types;
 * typeOfMsg skips row 1, so they count on the comment tab.
 */
public class MainMessagePresenter implements MessageListener {

    private static final int[][] MSG_TYPES = {
            // 0 auction
            {MsgType.MSG_AUCTION_GET_PRICE, MsgType.MSG_AUCTION_BEYONDED, MsgType.MSG_AUCTION_SUCCESS,
                    MsgType.MSG_AUCTION_GET_BY},
            // 1 system notices: level, VIP, defenders, flowers, rooms, new photos
            {MsgType.MSG_LEVEL_UP, MsgType.MSG_BECOME_VIP, MsgType.MSG_VIP_EXPIRING, MsgType.MSG_VIP_EXPIRED,
                    MsgType.MSG_VIP_LEVEL_UP, MsgType.MSG_RECIEVE_FLOWER_LIST, MsgType.MSG_DALAO_LIST,
                    MsgType.MSG_PAY_HIGH, MsgType.MSG_GET_DEFENDER, MsgType.MSG_BECOME_DEFENDER,
                    MsgType.MSG_LOSE_DEFENDER, MsgType.MSG_NOT_DEFENDER, MsgType.MSG_ROOM_BUILD,
                    MsgType.MSG_RECEIV_FLOWER_REWARD, MsgType.MSG_NEW_PHOTO, MsgType.MSG_CONTINUE_PAY_SUC,
                    MsgType.MSG_VIP_HIGH_BUY_LOW_SUC},
            // 2 comment: goods comment and reply, wish comment and reply
            {100132001, 100132002, 100132003, 100132004},
            // 3 notification; 100134008, 100134009, 100134010 and 100134018 are never stored
            {MsgType.MSG_NOTIFY_FOLLOWED_BY, MsgType.MSG_NOTIFY_INVITED_SUC, MsgType.MSG_NOTIFY_COMPANY_PASS,
                    MsgType.MSG_NOTIFY_GOODS_UNSOLD, MsgType.MSG_NOTIFY_APPLY_BACK_MONEY,
                    MsgType.MSG_NOTIFY_AUCTION_SUC, MsgType.MSG_NOTIFY_BACK_MONEY_SUC,
                    MsgType.MSG_NOTIFY_INVITED_TO_COMPANY_BY_SOMEONE, MsgType.MSG_NOTIFY_COMPANY_INFO_APPROVED,
                    MsgType.MSG_NOTIFY_WISH, MsgType.MSG_NOTIFY_INVITED_TO_GROUP,
                    MsgType.MSG_NOTIFY_DELETED_FROM_GROUP, MsgType.MSG_NOTIFY_ADD_PRIV, MsgType.MSG_NOTIFY_DEL_PRIV}
    };

    private MainMessageFragment fragment;
    private NotifyMsgDAO dao;

    public MainMessagePresenter(MainMessageFragment fragment) {
        this.fragment = fragment;
        dao = new NotifyMsgDAO();
    }

    /**
     * The message types of a category, or null for a category outside the table.
     */
    public static int[] getMsgTypes(int category) {
        if (category < 0 || category >= MSG_TYPES.length) {
            return null;
        }
        return MSG_TYPES[category];
    }

    /**
     * The tab a notify message type is counted on: 0, 2 or 3, or -1 when no tab lists it.
     */
    public static int typeOfMsg(int msgType) {
        for (int category = 0; category < MSG_TYPES.length; category++) {
            if (category == 1) {
                continue;
            }
            for (int type : MSG_TYPES[category]) {
                if (type == msgType) {
                    return category;
                }
            }
        }
        return -1;
    }

    @Override
    public void onStart() {
        new BackgroundTask() {
            int[] counts = new int[MSG_TYPES.length];

            @Override
            protected void doInBackground() {
                for (int category = 0; category < MSG_TYPES.length; category++) {
                    if (category == 1) {
                        counts[category] = MailBoxDAO.getUnreadCount();
                    } else {
                        counts[category] = dao.queryMsgCountByMsgTypesAndState(MSG_TYPES[category], false);
                    }
                }
            }

            @Override
            protected void onTimeout() {
                super.onTimeout();
                for (int category = 0; category < counts.length; category++) {
                    fragment.updateBadge(category, counts[category]);
                }
            }
        }.submit();
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 801 && msg.obj instanceof BaseNotifyMsg) {
            int type = typeOfMsg(((BaseNotifyMsg) msg.obj).msg_type);
            if (type >= 0) {
                fragment.updateBadge(type, 1);
            }
        }
    }
}
