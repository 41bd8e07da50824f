package com.lorvelix.happy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.SysNotifyActivity;
import com.lorvelix.happy.ui.fragment.ChatBoxFragment;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.session.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * System pushes are stored and counted, a goods comment is notified, and the notices
 * are listed in the notification centre (a new one while it is open) and read.
 */
public class SysNotifyTest extends ChatScreens {

    @Test
    public void systemNoticeCountedListedAndRead() {
        MainActivity main = signIn("13888880001", "userpw");
        click(main, R.id.tab_notify);
        View spot = main.findViewById(R.id.iv_spot_sys_notify);
        assertFalse(spot.isShown());
        push("{\"messagesubtype\":\"2015\",\"title\":\"等级\",\"content\":\"你的等级提升了\"}");
        waitFor("system notice counted", spot::isShown);
        assertEquals(1, new NotifyMsgDAO().queryMsgCountByMsgTypesAndState(ChatBoxFragment.getIdsForType(1), false));
        ShadowNotificationManager bar = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        push("{\"messagesubtype\":\"2003\",\"content\":\"有人评论了你的商品\"}");
        waitFor("goods notification", () -> bar.getNotification(2) != null);
        assertEquals("有人评论了你的商品", shadowOf(bar.getNotification(2)).getContentText().toString());

        click(main, R.id.ll_sys_notify);
        SysNotifyActivity notices = next(SysNotifyActivity.class);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        waitFor("notice listed", () -> {
            layout(notices.findViewById(R.id.recyclerview));
            return shows(notices.findViewById(R.id.recyclerview), "你的等级提升了");
        });
        push("{\"messagesubtype\":\"2001\",\"content\":\"有新的通知\"}");
        waitFor("live notice listed", () -> {
            layout(notices.findViewById(R.id.recyclerview));
            return shows(notices.findViewById(R.id.recyclerview), "有新的通知");
        });
        click(notices, R.id.iv_left);
        host.callActivityOnPause(notices);
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        waitFor("notice read", () -> !spot.isShown());
        assertEquals(0, new NotifyMsgDAO().queryMsgCountByMsgTypesAndState(ChatBoxFragment.getIdsForType(1), false));
    }

    /** A system push (10013) from the server over the IM socket. */
    private void push(String extra) {
        server.getIm().deliver(UserInfoCache.SYSTEM_JID, UserSession.getCurrentUser().jid, 10013, new byte[0],
                TextCodec.encode(extra));
    }
}
