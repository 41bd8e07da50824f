package com.lorvelix.happy.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.PrivacyActivity;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.urls.UrlConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Mine tab, its price picker, privacy switches, web pages and feedback. */
public class MineTabTest extends AppTestCase {

    static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** Signs in and opens the Mine tab; waits until it shows the signed-in user. */
    MainActivity openMine(String mobile11) {
        MainActivity main = signIn(mobile11, "pw" + mobile11);
        click(main, R.id.tab_mine);
        String jid = UserSession.getCurrentUser().jid;
        waitFor("mine tab", () -> main.findViewById(R.id.tv_id) != null && text(main, R.id.tv_id).equals("ID: " + jid));
        return main;
    }

    /** The next activity started, as an intent (not created). */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void mineShowsServerDataAndRefreshesOnResume() {
        MainActivity main = openMine("13810000001");
        String jid = UserSession.getCurrentUser().jid;
        assertEquals("u0001", text(main, R.id.tv_name));
        assertEquals("玫瑰 0", text(main, R.id.tv_gift_count));
        server.setRoses(jid, 7);
        server.setGold(jid, 30);
        // the user leaves the app and comes back
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor("refreshed counts", () -> text(main, R.id.tv_gift_count).equals("玫瑰 7"));
        assertEquals("金币 30", text(main, R.id.tv_coin_count));
    }

    @Test
    public void chosenAddPriceIsStoredOnTheServer() {
        MainActivity main = openMine("13810000002");
        String jid = UserSession.getCurrentUser().jid;
        assertEquals("免费", text(main, R.id.tv_add_price));
        click(main, R.id.view_add_price);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((com.lee.wheel.widget.WheelView) picker.findViewById(R.id.wheel)).setSelection(2);
        waitFor("wheel selection", () -> ((com.lorvelix.happy.ui.dialog.SelectStrDialog) picker).getSelectedIndex() == 2);
        picker.dismiss();
        waitFor("price shown", () -> text(main, R.id.tv_add_price).equals("5玫瑰"));
        assertEquals("5", server.getAccounts().getProfile(jid, "value"));
        // choosing the first option again is saved too
        click(main, R.id.view_add_price);
        ((com.lee.wheel.widget.WheelView) picker.findViewById(R.id.wheel)).setSelection(0);
        waitFor("wheel selection", () -> ((com.lorvelix.happy.ui.dialog.SelectStrDialog) picker).getSelectedIndex() == 0);
        picker.dismiss();
        waitFor("price shown", () -> text(main, R.id.tv_add_price).equals("免费"));
        assertEquals("0", server.getAccounts().getProfile(jid, "value"));
    }

    @Test
    public void closingThePickerKeepsTheSetPrice() {
        String jid = createUser("13810000005", "pw13810000005");
        server.getAccounts().setProfile(jid, "value", "20");
        MainActivity main = openMine("13810000005");
        waitFor("price shown", () -> text(main, R.id.tv_add_price).equals("20玫瑰"));
        click(main, R.id.view_add_price);
        ShadowDialog.getLatestDialog().dismiss();
        waitQuiet();
        assertEquals("20", server.getAccounts().getProfile(jid, "value"));
        assertEquals("20玫瑰", text(main, R.id.tv_add_price));
    }

    @Test
    public void privacySwitchesAreSavedOnLeaving() {
        MainActivity main = openMine("13810000003");
        String jid = UserSession.getCurrentUser().jid;
        click(main, R.id.view_privacy);
        PrivacyActivity privacy = next(PrivacyActivity.class);
        click(privacy, R.id.switch_near);
        click(privacy, R.id.iv_left);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(privacy);
        waitFor("privacy saved", () -> "1".equals(server.getAccounts().getProfile(jid, "privacy")));
    }

    @Test
    public void accountRowsOpenTheirWebPagesAndFeedbackOpensTheServiceChat() {
        MainActivity main = openMine("13810000004");
        int[] rows = {R.id.view_level, R.id.view_coin, R.id.view_gift, R.id.view_shop, R.id.view_vip, R.id.view_invite, R.id.view_room};
        String[] urls = {UrlConfig.getLevelUrl(), UrlConfig.getGoldsUrl(), UrlConfig.getFlowersUrl(), UrlConfig.getShopUrl(),
                UrlConfig.getVipCenterUrl(), UrlConfig.getInviteUrl(), UrlConfig.getRoomBuyUrl()};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            Intent intent = started();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra("url"));
        }
        click(main, R.id.view_visitor);
        WebViewActivity web = next(WebViewActivity.class);
        assertEquals(UrlConfig.getVisitListUrl(), web.getIntent().getStringExtra("url"));
        click(main, R.id.view_feedback);
        ChatActivity chat = next(ChatActivity.class);
        assertEquals("100000", chat.getIntent().getStringExtra("user_jid"));
        waitFor("the service account", () -> text(chat, R.id.tv_title).equals("意见反馈"));
        type(chat, R.id.et_input, "希望加个夜间模式");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        click(chat, R.id.tv_send);
        waitFor("feedback accepted", () -> MailBoxDAO.queryByMailIdType("100000", 0).stat == 1);
    }
}
