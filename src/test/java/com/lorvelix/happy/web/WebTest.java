package com.lorvelix.happy.web;

import static com.lorvelix.happy.web.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.BindMobileActivity;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.activity.PublishGoodsActivity;
import com.lorvelix.happy.ui.activity.SelectPicturesActivity;
import com.lorvelix.happy.ui.activity.SettingActivity;
import com.lorvelix.happy.ui.activity.WareFinalActivity;
import com.lorvelix.happy.ui.activity.WelcomeActivity;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.BaseWebViewActivity;
import com.lorvelix.ui.activity.WebViewActivity;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WebTest extends AppTestCase {

    private static String lastUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.qdweb)).getLastLoadedUrl();
    }

    /** The next screen the app starts, by class name, without creating it. */
    private static String nextStarted() {
        Intent[] started = new Intent[1];
        waitFor("a screen to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0].getComponent().getClassName();
    }

    /** The privacy and terms pages open from the settings. */
    @Test
    public void privacyAndTermsOpen() {
        MainActivity main = signIn("13800001521", "pw");
        click(main, R.id.tab_mine);
        click(main, R.id.view_set);
        SettingActivity settings = next(SettingActivity.class);
        click(settings, R.id.view_privacy_policy);
        assertEquals("http://service.example/web/happy/app/private", lastUrl(next(WebViewActivity.class)));
        click(settings, R.id.view_service_terms);
        assertEquals("http://service.example/web/happy/app/terms", lastUrl(next(WebViewActivity.class)));
    }

    /** A page calls the bridge; its native links open their screens, a link without its url none. */
    @Test
    public void pageCallsTheBridge() throws Exception {
        MainActivity main = signIn("13800001522", "pw");
        String jid = UserSession.getCurrentUser().jid;
        click(main, R.id.tab_mine);
        click(main, R.id.view_invite);
        WebViewActivity page = next(WebViewActivity.class);
        BaseWebViewActivity.JavaMethods bridge = (BaseWebViewActivity.JavaMethods)
                shadowOf((WebView) page.findViewById(R.id.qdweb)).getJavascriptInterface("JavaMethods");

        bridge.getLocalDataByApp("userinfo", "onUser");
        waitFor("user data", () -> lastUrl(page).startsWith("javascript:onUser('"));
        assertTrue(decoded(page).contains("\"jid\":\"" + jid + "\""));

        bridge.requestDataByApp("GET", null, null, "/api/members/user/detail/" + jid, null, "onData");
        waitFor("server reply", () -> lastUrl(page).startsWith("javascript:onData('"));
        assertTrue(decoded(page), decoded(page).contains("\"nickname\":\"u1522\""));

        bridge.getQdNavRightBtnData("{\"btnTxt\":\"分享\",\"btnFun\":\"onShare\"}");
        click(page, R.id.tv_right);
        assertEquals("javascript:onShare()", lastUrl(page));

        bridge.appAlert("你好");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("你好"));

        bridge.selectPhotoByApp("1", "onPics", "", "3");
        assertEquals(SelectPicturesActivity.class.getName(), nextStarted());

        String[][] links = {
                {"qd_type=bind_page", BindMobileActivity.class.getName()},
                {"qd_type=goods_page&goods_id=7&jid=" + jid, WareFinalActivity.class.getName()},
                {"qd_type=publish_goods", PublishGoodsActivity.class.getName()},
                {"qd_type=user_page&jid=" + jid, ProfileActivity.class.getName()},
                {"qd_type=link&url=http%3A%2F%2Fservice.example%2Fx", WebViewActivity.class.getName()},
                {"qd_type=room_page&room_id=42", GameRoomActivity.class.getName()}};
        for (String[] link : links) {
            bridge.openNewLink("happy://page?" + link[0].replace("%", "%25"), "0", "");
            assertEquals(link[0], link[1], nextStarted());
        }
        bridge.openNewLink("happy://page?qd_type=link", "0", "");
        bridge.openNewLink("happy://page?qd_type=link", "0", "onPage");
        bridge.openNewLink("http%3A%2F%2Fservice.example%2Fh5", "0", "");
        assertEquals(WebViewActivity.class.getName(), nextStarted());
    }

    private static String decoded(Activity page) throws Exception {
        return URLDecoder.decode(lastUrl(page), StandardCharsets.UTF_8.name());
    }

    /** A VIEW link to a room reaches the room through the start screen and the main screen. */
    @Test
    public void roomLinkFromOutside() {
        signIn("13800001523", "pw");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("happy://room/42"));
        Robolectric.buildActivity(WelcomeActivity.class, link).setup();
        MainActivity main = next(MainActivity.class);
        assertEquals(Uri.parse("happy://room/42"), main.getIntent().getData());
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("42", room.getStringExtra("extra_room_id"));

        Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("happy://launch"))).setup();
        next(MainActivity.class);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
