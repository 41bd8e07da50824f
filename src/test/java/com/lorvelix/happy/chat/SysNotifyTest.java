package com.lorvelix.happy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Instrumentation;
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

/** Jobs 81 and 82: a system push is stored and counted, listed in the notification centre and read. */
public class SysNotifyTest extends ChatScreens {

    @Test
    public void systemNoticeCountedListedAndRead() {
        MainActivity main = signIn("13888880001", "userpw");
        click(main, R.id.tab_notify);
        View spot = main.findViewById(R.id.iv_spot_sys_notify);
        assertFalse(spot.isShown());
        server.getIm().deliver(UserInfoCache.SYSTEM_JID, UserSession.getCurrentUser().jid, 10013, new byte[0],
                TextCodec.encode("{\"messagesubtype\":\"2015\",\"title\":\"等级\",\"content\":\"你的等级提升了\"}"));
        waitFor("system notice counted", spot::isShown);
        assertEquals(1, new NotifyMsgDAO().queryMsgCountByMsgTypesAndState(ChatBoxFragment.getIdsForType(1), false));

        click(main, R.id.ll_sys_notify);
        SysNotifyActivity notices = next(SysNotifyActivity.class);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        waitFor("notice listed", () -> {
            layout(notices.findViewById(R.id.recyclerview));
            return shows(notices.findViewById(R.id.recyclerview), "你的等级提升了");
        });
        click(notices, R.id.iv_left);
        host.callActivityOnPause(notices);
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        waitFor("notice read", () -> !spot.isShown());
        assertEquals(0, new NotifyMsgDAO().queryMsgCountByMsgTypesAndState(ChatBoxFragment.getIdsForType(1), false));
    }
}
