package com.lorvelix.happy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.lorvelix.common.prefs.ObjectCache;
import com.lorvelix.engine.LoginEngine;
import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.ImPeer;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.WelcomeActivity;
import com.lorvelix.happy.ui.model.ModuleConfigManager;
import com.lorvelix.network.http.data.result.ModuleResult;
import com.lorvelix.service.IMService;
import com.lorvelix.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** What the app does at its start and while a session runs. */
public class AppStartTest extends AppTestCase {
    @Test
    public void droppedSocketIsReconnectedAfterTheFirstBackoff() {
        signIn("13800000901", "pw0901");
        String jid = UserSession.getCurrentUser().jid;
        waitFor("socket login", () -> server.getIm().isOnline(jid));

        long dropped = System.currentTimeMillis();
        assertTrue(server.getIm().drop(jid));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm[] reconnect = new ShadowAlarmManager.ScheduledAlarm[1];
        waitFor("reconnect alarm", () -> (reconnect[0] = alarmFor(alarms, "com.lorvelix.ACTION_RECONNECTION")) != null);
        long delay = reconnect[0].getTriggerAtMs() - dropped;
        assertTrue("first backoff is 10 s, was " + delay, delay >= 10000 && delay < 12000);
        assertFalse(server.getIm().isOnline(jid));

        // The alarm goes off: its intent starts IMService.
        Intent fired = shadowOf(reconnect[0].operation).getSavedIntent();
        Robolectric.buildService(IMService.class, fired).create().startCommand(0, 1);
        waitFor("socket login again", () -> server.getIm().isOnline(jid) && LoginEngine.getInstance().loggedIn);
        waitFor("backoff reset", () -> alarmFor(alarms, "com.lorvelix.ACTION_RECONNECTION") == null);
    }

    @Test
    public void signInElsewhereKicksThisDeviceOut() throws Exception {
        server.getAccounts().setLatestVersion("1.1.0", null, null, false);
        MainActivity main = signIn("13800000902", "pw0902");
        String jid = UserSession.getCurrentUser().jid;
        waitFor("socket login", () -> server.getIm().isOnline(jid));

        try (ImPeer elsewhere = new ImPeer(server.getImPort(), jid, UserSession.getCurrentUser().pwd)) {
            waitFor("kick dialog", () -> showing("你的账号已在其他地方登录"));
            tappable(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
            waitFor("main screen closed", main::isFinishing);
            // Opened again, the app stays on its welcome screen with no session.
            WelcomeActivity welcome = launch();
            assertFalse(welcome.isFinishing());
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(null, UserSession.getCurrentUser());
        }
    }

    @Test
    public void forcedUpgradeShowsTheBlockingDialog() {
        server.getAccounts().setLatestVersion("1.2.0", "http://127.0.0.1/download", "", true);
        signIn("13800000903", "pw0903");
        waitFor("upgrade dialog", () -> showing("该版本过低，需要强制升级"));
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void bannedAccountIsRefusedAtLogin() {
        server.getAccounts().setBanned(createUser("13800000906", "pw0906"), true);
        typeLogin("13800000906", "pw0906");
        waitFor("ban dialog", () -> showing("你的帐号已被封禁，请1天后再尝试登录"));
        assertEquals(null, UserSession.getCurrentUser());
    }

    @Test
    public void mineTabOffersTheNewVersion() {
        server.getAccounts().setLatestVersion("1.2.0", "http://127.0.0.1/download", "修复问题", false);
        MainActivity main = signIn("13800000904", "pw0904");
        waitFor("mine tab's dot", () -> main.findViewById(R.id.tv_spot_mine).isShown());
        click(main, R.id.tab_mine);
        waitFor("update button", () -> main.findViewById(R.id.btn_update).isShown());
        click(main, R.id.btn_update);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog).contains("发现新版本1.2.0"));
        assertTrue(texts(dialog).contains("修复问题"));
    }

    @Test
    public void h5ModuleSwitchesAreLoadedAndCached() {
        server.getAccounts().setH5Module("borrow_bean_center", "web/happy/bean/borrow", true);
        signIn("13800000905", "pw0905");
        waitFor("modules loaded", () -> ModuleConfigManager.getInstance().isBorrowBeanModuleOpen());
        assertEquals(server.getBaseUrl() + "web/happy/bean/borrow", ModuleConfigManager.getInstance().getBorrowBeanUrl());
        assertFalse(ModuleConfigManager.getInstance().isAccountFlowModuleOpen());
        ModuleResult cached = ObjectCache.getInstance().get(ModuleResult.class);
        assertNotNull(cached);
        assertEquals(1, cached.moduleList.borrowBeanModule.isOpen);
    }

    private static ShadowAlarmManager.ScheduledAlarm alarmFor(ShadowAlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** Whether the latest dialog is showing and has this text. */
    private static boolean showing(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && texts(d).contains(text);
    }

    static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor("idle", () -> System.currentTimeMillis() > end);
    }

    static String texts(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(android.view.View view, StringBuilder all) {
        if (view instanceof android.widget.TextView) {
            all.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), all);
            }
        }
    }
}
