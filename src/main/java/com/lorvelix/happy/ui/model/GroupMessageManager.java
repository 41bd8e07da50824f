/*
 * Process-wide singleton that tracks the ids of goods groups that have new activity. Its handler
 * adds a group_id when GoodsMsgEngine delivers a new-goods-group notification and removes it when
 * groupReadNotifier sends message 4199. Each change to the set sends empty message 4200 to every
 * registered handler, and receivers then query containsGroup or hasGroups.
 */
package com.lorvelix.happy.ui.model;

import android.os.Handler;
import android.os.Message;

import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.GoodsMsgEngine;
import com.lorvelix.protocol.base.MsgType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageManager {
    private static volatile GroupMessageManager instance;
    private ArrayList<Handler> handlers;
    /**
     * Used as a set, since an id is added only when it is absent.
     */
    private ArrayList<Long> groupIds;
    /**
     * new Handler() binds to the Looper of the thread that runs the constructor, so the first
     * getInstance call must happen on a Looper thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4199) {
                // For 4199, msg.obj must be a Long. Unboxing a null throws NullPointerException.
                long groupId = (Long) msg.obj;
                if (groupIds.contains(groupId)) {
                    // Boxing explicitly makes this remove(Object), so the entry equal to the id is
                    // removed.
                    groupIds.remove(Long.valueOf(groupId));
                    notifyHandlers();
                }
            } else {
                // Any message code other than 4199 is treated as a notification, and msg.obj is
                // cast without a type check.
                BaseNotifyMsg bnm = (BaseNotifyMsg) msg.obj;
                if (bnm != null && bnm.msg_type == MsgType.MSG_NOTIFY_NEW_GOODS_GROUP) {
                    try {
                        // The body must hold "group" with a "group_id" inside it. Bad JSON or a
                        // missing key throws JSONException, which is printed, and the message is
                        // ignored.
                        JSONObject content = new JSONObject(bnm.msg_body);
                        JSONObject groupObj = content.getJSONObject("group");
                        if (groupObj != null) {
                            long groupId = groupObj.getLong("group_id");
                            if (!groupIds.contains(groupId)) {
                                groupIds.add(groupId);
                                notifyHandlers();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };

    private GroupMessageManager() {
        handlers = new ArrayList<>();
        groupIds = new ArrayList<>();
        // These registrations are made once per process and are never removed here.
        ProtocolHandlers.getInstance().groupReadNotifier.addHandler(handler);
        GoodsMsgEngine.getInstance().registerHandler(handler);
    }

    private void notifyHandlers() {
        if (handlers != null) {
            for (int i = 0; i < handlers.size(); i++) {
                // The message carries no data, so receivers have to read the current state back
                // from this manager.
                handlers.get(i).sendEmptyMessage(4200);
            }
        }
    }

    public static GroupMessageManager getInstance() {
        // Double-checked locking. The volatile field keeps other threads from seeing a partly
        // built instance.
        if (instance == null) {
            synchronized (GroupMessageManager.class) {
                if (instance == null) {
                    instance = new GroupMessageManager();
                }
            }
        }
        return instance;
    }

    public void registerHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void unregisterHandler(Handler handler) {
        handlers.remove(handler);
    }

    public boolean containsGroup(long groupId) {
        return groupIds.contains(groupId);
    }

    public boolean hasGroups() {
        return groupIds.size() > 0;
    }
}
