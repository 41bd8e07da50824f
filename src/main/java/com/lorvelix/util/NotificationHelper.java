/*
 * Builds and posts Android status-bar notifications for chat and goods messages through a lazily
 * created singleton. setContext must be called first, because every public method reads the stored
 * context. showNotification and showGoodsNotification filter by user preferences, add the message
 * count to a stored per-conversation counter through NotifyNumDAO, then post a notification whose
 * text depends on that total. clearAll and cancelNotification reset those counters and remove
 * posted notifications. skipKey suppresses one conversation, and requestCode is bumped on each
 * post so that each tap intent stays distinct.
 */
package com.lorvelix.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lorvelix.common.prefs.UserPrefs;
import com.lorvelix.db.bean.ChatSettingData;
import com.lorvelix.db.bean.NotifyNum;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.ChatSettingDataDAO;
import com.lorvelix.db.dao.NotifyNumDAO;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.session.GroupCache;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.session.UserSession;

public class NotificationHelper {
    private static NotificationHelper instance;
    private Context context;
    /**
     * Conversation key whose notifications are dropped without touching its counter. It is
     * compared against keys such as "p2p_42", "group_42" or "goods_notify_42"; null matches none
     * of them.
     */
    public static String skipKey = null;
    /**
     * Incremented before each post and used as the PendingIntent request code, so intents that
     * differ only in extras are not merged. The first post uses 2.
     */
    private int requestCode = 1;

    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        // The lock makes creation happen once, even when several threads call at the same time.
        synchronized (NotificationHelper.class) {
            if (instance == null) {
                instance = new NotificationHelper();
            }
            return instance;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Posts or updates one notification per conversation. The steps run in order: global switch,
     * per-chat mute, own-message filter, night quiet hours, skip key, counter update, then build
     * and notify. A return before the counter update leaves the stored total unchanged.
     */
    public void showNotification(NotifyMessage msg) {
        if (msg == null) {
            return;
        }
        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationMgr == null) {
            return;
        }

        // msg_notify defaults to true, so notifications stay on until the user turns them off.
        if(!UserPrefs.getInstance().getBoolean("msg_notify", true)){
            return;
        }

        if (msg.isGroup) {
            // The second argument selects the chat kind, 1 for a group and 0 for a one-to-one
            // chat. receive_notify equal to 1 suppresses the notification.
            ChatSettingData chatSettingData = ChatSettingDataDAO.getChatSettingData(msg.chatId, 1);
            if (chatSettingData != null && chatSettingData.receive_notify == 1) {
                return;
            }
        } else {
            ChatSettingData chatSettingData = ChatSettingDataDAO.getChatSettingData(msg.chatId, 0);
            if(chatSettingData != null && chatSettingData.receive_notify == 1){
                return;
            }
        }

        // Own messages are skipped, except for these two subtypes
       if(msg.senderId.equals(UserSession.getCurrentUser().jid) && msg.subtype != 100132003 && msg.subtype != 100132004){
            return;
        }

        boolean details = UserPrefs.getInstance().getBoolean("msg_detail", true);
        boolean sound = UserPrefs.getInstance().getBoolean("voice", false);
        boolean vibrate = UserPrefs.getInstance().getBoolean("vibrate", false);

        // Night mode keeps the notification but silences it from 23:00 through 07:59. At hour 22,
        // sound and vibration still follow the preferences.
        boolean night = UserPrefs.getInstance().getBoolean("night", true);
        if (night) {
            int hour = DateUtil.getHourOfDay(System.currentTimeMillis());
            if (hour < 8 || hour > 22) {
                vibrate = false;
                sound = false;
            }
        }

        // For chatId "42" the key is "p2p_42", or "group_42" for a group. The same key names the
        // stored counter.
        String key = "p2p_" + msg.chatId;
        if (msg.isGroup) {
            key = "group_" + msg.chatId;
        }

        // A matching skipKey returns before the counter changes, so messages for that conversation
        // are not counted.
        if(key.equals(skipKey)){
            return;
        }

        // msg.count is added to the stored total. A stored 2 plus a count of 3 saves 5, and that 5
        // drives the text below.
        NotifyNum notifyNum = NotifyNumDAO.querySingle(key);
        if (notifyNum == null) {
            notifyNum = new NotifyNum();
            notifyNum._key = key;
            notifyNum._num = msg.count;
        } else {
            notifyNum._num += msg.count;
        }
        NotifyNumDAO.saveOrUpdate(notifyNum);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        if (msg.isGroup) {
            String groupName = context.getString(R.string.app_name);
            // chatId must be numeric here, or Long.parseLong throws NumberFormatException. Without
            // a cached group, the app name becomes the title.
            Group group = GroupCache.getCachedGroup(Long.parseLong(msg.chatId));
            if (group != null) {
                groupName = group.name;
            }
            builder.setContentTitle(groupName);
        } else {
            // A non-empty nickname from the user cache replaces msg.title. msg.title is then both
            // the title and the name passed to buildMessageText.
            UserInfo ui = UserInfoCache.getInstance().getUserInfo(msg.chatId, true);
            if (ui != null && !TextUtils.isEmpty(ui.nickname)) {
                msg.title = ui.nickname;
            }
            if(msg == null || TextUtils.isEmpty(msg.title)){
                builder.setContentTitle(context.getString(R.string.app_name));
            }else{
                // With msg_detail off, the sender's name is hidden behind the app name.
                builder.setContentTitle(details ?  msg.title : context.getString(R.string.app_name));
            }
        }
        int subtype = msg.subtype;
        String text = buildMessageText(notifyNum._num, msg.title, subtype, msg.content, details);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        // The tap opens MainActivity with is_group and chat_id extras that identify the
        // conversation.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("is_group", msg.isGroup);
        notificationIntent.putExtra("chat_id", msg.chatId);

        //通过requestCode区分pendingIntent
        requestCode ++;
        Logger.info("NotificationManager","mReqCode:"+requestCode);

        // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code. Because the
        // request code is new each time, intents of earlier notifications stay alive.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        if (sound) {
            // Plays the bundled notify_sound. DEFAULT_SOUND is cleared so the system default does
            // not take the place of this URI.
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notify_sound);
            notification.defaults &= ~Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            // Pattern in milliseconds: no delay, vibrate 200, pause 250, vibrate 200.
            notification.vibrate = new long[]{0, 200, 250, 200};
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // Group ids are negated, so group 42 (id -42) and user 42 (id 42) get separate
        // notifications. A later post with the same id replaces the earlier one, and a non-numeric
        // chatId throws NumberFormatException.
        int nId = msg.isGroup ? -Integer.parseInt(msg.chatId) : Integer.parseInt(msg.chatId);
        notificationMgr.notify(nId, notification);
    }

    /**
     * Picks the body text from the total count and the subtype. A total above 1 gives a count
     * message, so num 3 yields "你收到了3条新消息". For a single message, the subtype wording appears only
     * when details is on and nickname is non-empty. Otherwise, and for any unlisted subtype, the
     * generic one-message text is used.
     */
    private String buildMessageText(int num, String nickname, int subtype, String body, boolean details) {
        StringBuilder text = new StringBuilder();
        if (num > 1) {
            text.append("你收到了"+num+"条新消息");
        }else{
            if (subtype == MsgType.MSG_P2P_TEXT) {
                if(details && !TextUtils.isEmpty(nickname)){
                    text.append(body);
                }else {
                    text.append("你收到了一条新消息");
                }
            } else if (subtype == MsgType.MSG_GROUP_TEXT) {
                if(details && !TextUtils.isEmpty(nickname)){
                    // Group text reads "name:body", while one-to-one text shows the body alone
                    // because the title already names the sender.
                    text.append(nickname).append(":").append(body);
                }else {
                    text.append("你收到了一条新消息");
                }
            } else if (subtype == MsgType.MSG_P2P_IMAGE) {
                if(details && !TextUtils.isEmpty(nickname)){
                    text.append("给你发了一张照片");
                }else {
                    text.append("你收到了一条新消息");
                }
            } else if (subtype == MsgType.MSG_GROUP_IMAGE) {
                if(details && !TextUtils.isEmpty(nickname)) {
                    text.append(nickname).append("发了一张照片");
                }else {
                    text.append("你收到了一条新消息");
                }
            } else if (subtype == MsgType.MSG_P2P_AUDIO) {
                if(details && !TextUtils.isEmpty(nickname)){
                    text.append("给你发了一段语音");
                }else {
                    text.append("你收到了一条新消息");
                }
            } else if (subtype == MsgType.MSG_GROUP_AUDIO) {
                if(details && !TextUtils.isEmpty(nickname)) {
                    text.append(nickname).append("发了一段语音");
                }else {
                    text.append("你收到了一条新消息");
                }
            } else if (subtype == MsgType.MSG_GOODS_CHAT) {
                if(details && !TextUtils.isEmpty(nickname)) {
                    text.append("给你发了一条消息");
                }else {
                    text.append("你收到了一条新消息");
                }
            } else if (subtype == MsgType.MSG_PIC_COMMENT) {
                if(details && !TextUtils.isEmpty(nickname)){
                    text.append("评论了你的照片");
                }else {
                    text.append("你收到了一条新消息");
                }
            } else if (subtype == MsgType.MSG_PIC_FLOWER) {
                if(details && !TextUtils.isEmpty(nickname)) {
                    text.append("赞了你的照片");
                }else {
                    text.append("你收到了一条新消息");
                }
            } else {
                text.append("你收到了一条新消息");
            }
        }
        return text.toString();
    }

    public void checkNotificationService(final String nickname) {
        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Deletes every stored counter as well as every posted notification, so the next message
     * starts counting from its own count.
     */
    public void clearAll() {
        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationMgr == null) {
            return;
        }
        NotifyNumDAO.clearAll();
        notificationMgr.cancelAll();
    }

    /**
     * queryKey must be the counter key, such as "p2p_42". chatId must be the notification id used
     * when posting, which is negative for groups.
     */
    public void cancelNotification(String queryKey, int chatId) {
        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationMgr == null) {
            return;
        }
        NotifyNumDAO.clear(queryKey);
        notificationMgr.cancel(chatId);
    }


    /**
     * Follows the same flow as showNotification, without the per-chat mute or own-message checks.
     * The key is "goods_notify_" plus chatId, and the tap opens MainActivity on tab_index 2 with
     * the subtype as an extra.
     */
    public void showGoodsNotification(NotifyMessage msg) {
        if (msg == null) {
            return;
        }
        if(!UserPrefs.getInstance().getBoolean("msg_notify", true)){
            return;
        }
        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationMgr == null) {
            return;
        }

        //通知设置
        boolean sound = UserPrefs.getInstance().getBoolean("voice", false);
        boolean vibrate = UserPrefs.getInstance().getBoolean("vibrate", false);
        boolean night = UserPrefs.getInstance().getBoolean("night", true);
        if (night) {
            int hour = DateUtil.getHourOfDay(System.currentTimeMillis());
            if (hour < 8 || hour > 22) {
                vibrate = false;
                sound = false;
            }
        }


        String key = "goods_notify_"+msg.chatId;
        if(key.equals(skipKey)){
            return;
        }

        NotifyNum notifyNum = NotifyNumDAO.querySingle(key);
        if (notifyNum == null) {
            notifyNum = new NotifyNum();
            notifyNum._key = key;
            notifyNum._num = msg.count;
        } else {
            notifyNum._num += msg.count;
        }
        NotifyNumDAO.saveOrUpdate(notifyNum);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        if(!TextUtils.isEmpty(msg.title)) {
            builder.setContentTitle(msg.title);
        }else{
            builder.setContentTitle(context.getString(R.string.app_name));
        }
        // Shows the count once more than one notice has built up, or when there is no content. A
        // single notice with content shows that content.
        if(notifyNum._num>1 || TextUtils.isEmpty(msg.content)) {
            builder.setContentText("你有" + notifyNum._num + "条新通知");
        }else{
            builder.setContentText(msg.content);
        }
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("tab_index", 2);
        notificationIntent.putExtra("subtype", msg.subtype);

        //通过requestCode区分pendingIntent
        requestCode ++;

        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        if (sound) {
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notify_sound);
            notification.defaults &= ~Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            notification.vibrate = new long[]{0, 200, 250, 200};
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // This id is not negated, and chatId must be numeric.
        int nId =  Integer.parseInt(msg.chatId);
        notificationMgr.notify(nId, notification);
    }

    /**
     * Input to both show methods. chatId must be a numeric string, and count is how many new
     * messages this call adds to the conversation total.
     */
    public static class NotifyMessage {
        public boolean isGroup = false;
        public String senderId;
        public String chatId;
        public String title;
        public String content;
        public int subtype;
        public boolean muted = false;
        public int count;
        public int priority = 0;
    }
}
