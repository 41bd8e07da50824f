package com.lorvelix.happy.messages.presenter;

import android.os.Message;

import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.happy.presenter.MessageListener;
import com.lorvelix.happy.ui.fragment.MainMessageFragment;
import com.lorvelix.job.BackgroundTask;

/**
 * Badge counts for the message tabs: 0 auction, 1 chat, 2 comment, 3 notification. The chat tab
 * counts mailboxes, so row 1 of the type table holds the system notices of the conversation list
 * (ChatBoxFragment.getIdsForType) instead. The comment types are also system notice types;
 * typeOfMsg skips row 1, so they count on the comment tab.
 */
public class MainMessagePresenter implements MessageListener {

    private static final int[][] MSG_TYPES = {
            // 0 auction
            {100133001, 100133002, 100133003, 100133004},
            // 1 system notices: level, VIP, defenders, flowers, rooms, new photos
            {100132001, 100132002, 100132003, 100132004, 100132005, 100132006, 100132007, 100132008,
                    100132009, 100132010, 100132011, 100132012, 100132013, 100132014, 100132015,
                    100132016, 100132017},
            // 2 comment: goods comment and reply, wish comment and reply
            {100132001, 100132002, 100132003, 100132004},
            // 3 notification; 100134008, 100134009, 100134010 and 100134018 are never stored
            {100134001, 100134002, 100134003, 100134004, 100134005, 100134006, 100134007, 100134011,
                    100134012, 100134013, 100134014, 100134015, 100134016, 100134017}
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
