package com.lorvelix.happy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.message.content.entity.ImageContent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.SetNotifyActivity;
import com.lorvelix.happy.ui.activity.SettingActivity;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.session.UserSession;
import com.lorvelix.common.prefs.UserPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Messages arriving outside the chat, saved by kind and notified as the user's preferences say. */
public class NotifyTest extends ChatScreens {

    @Test
    public void preferencesDecideTheNotification() {
        createPeer("13844440002", "peerpw");
        MainActivity main = signIn("13844440001", "userpw");
        String me = UserSession.getCurrentUser().jid;
        click(main, R.id.tab_mine);
        click(main, R.id.view_set);
        SettingActivity settings = next(SettingActivity.class);
        click(settings, R.id.view_news);
        SetNotifyActivity prefs = next(SetNotifyActivity.class);
        click(prefs, R.id.switch_msg_detail);
        click(prefs, R.id.switch_vibrate);
        click(prefs, R.id.switch_night);
        assertFalse(UserPrefs.getInstance().getBoolean("msg_detail", true));

        ShadowNotificationManager notices = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        int id = Integer.parseInt(peerJid);
        server.getIm().deliver(peerJid, me, 10001, TextCodec.encode("secret words"), null);
        waitFor("notification", () -> notices.getNotification(id) != null);
        Notification n = notices.getNotification(id);
        assertEquals("你收到了一条新消息", shadowOf(n).getContentText().toString());
        assertEquals(main.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        assertNotNull(n.vibrate);

        click(prefs, R.id.switch_new_msg_notify);
        ((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        server.getIm().deliver(peerJid, me, 10001, TextCodec.encode("second"), null);
        waitFor("mailbox updated", () -> MailBoxDAO.queryByMailIdType(peerJid, 0).unread == 2);
        assertNull(notices.getNotification(id));

        // A chat from a notification: its tap brings the main screen (single task) to the chat.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap);
        waitShown(next(ChatActivity.class), "secret words");
    }

    private int received;

    /** A push from the peer; waits until it is saved and the conversation's mailbox shows text. */
    private void receive(int type, byte[] body, String extra, String text) {
        server.getIm().deliver(peerJid, UserSession.getCurrentUser().jid, type, body, extra == null ? null : TextCodec.encode(extra));
        int count = ++received;
        waitFor("message " + count + " saved, mailbox shows " + text, () -> {
            if (QdOneMsgDAO.queryMsgList(peerJid, 0, 20).size() != count) {
                return false;
            }
            MailBox box = MailBoxDAO.queryByMailIdType(peerJid, 0);
            return box != null && box.body != null && box.body.contains(text);
        });
    }

    @Test
    public void eachKindIsSavedAndMalformedOnesDropped() throws Exception {
        createPeer("13844440012", "peerpw");
        signIn("13844440011", "userpw");
        File picture = File.createTempFile("pic", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        receive(10001, TextCodec.encode("plain"), null, "plain");
        receive(10002, new ImageContent(peerJid + "/p1", null, picture.getPath(), null).toBytes(), null, "");
        receive(10003, new byte[]{1, 2, 3}, null, "");
        receive(10007, TextCodec.encode("{\"spend\":5}"), null, "送你5朵玫瑰花，加你好友了");
        receive(10013, TextCodec.encode("{\"gift\":{\"kind_id\":1,\"name\":\"玫瑰\"},\"number\":1}"),
                "{\"messagesubtype\":\"1001\"}", "[给你送了礼物]");
        receive(10013, TextCodec.encode("{\"roomid\":\"55\"}"), "{\"messagesubtype\":\"1004\"}", "我在55房间");
        server.getIm().deliver(peerJid, UserSession.getCurrentUser().jid, 10013, TextCodec.encode("x"), TextCodec.encode("not json"));
        server.getIm().deliver(peerJid, UserSession.getCurrentUser().jid, 10013, TextCodec.encode("x"),
                TextCodec.encode("{\"messagesubtype\":\"9999\"}"));
        receive(10001, TextCodec.encode("last"), null, "last");
        Set<Integer> types = new HashSet<>();
        for (QdOneMsg m : QdOneMsgDAO.queryMsgList(peerJid, 0, 20)) {
            types.add(m.msgtype);
        }
        assertEquals(new HashSet<>(Arrays.asList(10001, 10002, 10003, 10007, 100131001, 100131004)), types);
        assertEquals(7, QdOneMsgDAO.queryMsgList(peerJid, 0, 20).size());
    }
}
