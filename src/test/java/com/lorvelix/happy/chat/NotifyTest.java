package com.lorvelix.happy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.SetNotifyActivity;
import com.lorvelix.happy.ui.activity.SettingActivity;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.session.UserSession;
import com.lorvelix.common.prefs.UserPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs 41 and 83: messages arriving outside the chat, notified as the user's preferences say. */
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
    }
}
