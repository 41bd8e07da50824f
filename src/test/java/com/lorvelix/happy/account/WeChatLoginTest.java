package com.lorvelix.happy.account;

import static com.lorvelix.happy.account.RegisterTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.wxapi.WXEntryActivity;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.session.ThirdPartyAuth;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.ui.activity.WebViewActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** WeChat login and binding, as far as a device without the WeChat app goes. */
public class WeChatLoginTest extends AppTestCase {

    @Test
    public void withoutTheWeChatAppTheAppSaysSo() {
        click(launch(), R.id.btn_wechat);
        assertEquals("请先安装微信", toastText());
    }

    @Test
    public void wechatReplyIsExchangedForATokenThenSignsIn() {
        launch();
        WXEntryActivity entry = handToApp(server.getWeChat().authorize("wx-openid-1"));
        waitFor("token held", () -> ThirdPartyAuth.getInstance().getTokenState() == 1);
        assertTrue(entry.isFinishing());
        String accessToken = server.getWeChat().tokenFor("wx-openid-1");
        assertNotNull(accessToken);

        // What Welcome does with the token once WeChat answers: thirdlogin.
        AtomicReference<Object> result = new AtomicReference<>();
        new UserDataClient().loginWithWeixin(accessToken, 7200, "", "wx-openid-1", "dev",
                new NetCallback<LoginResult, String>() {
                    public void onSuccess(LoginResult r) {
                        result.set(r);
                    }

                    public void onFailed(String error) {
                        result.set(error);
                    }
                });
        waitFor("thirdlogin", () -> result.get() != null);
        LoginResult login = (LoginResult) result.get();
        assertEquals("wx-openid-1", server.getAccounts().getOpenid(login.user.jid));
        assertEquals("wx-openid-1", login.user.third_uuid);
    }

    @Test
    public void aCodeWeChatNeverIssuedGetsNoToken() {
        launch();
        String code = server.getWeChat().authorize("wx-openid-2");
        handToApp(code);
        waitFor("token held", () -> ThirdPartyAuth.getInstance().getTokenState() == 1);
        // The same code again: WeChat refuses it, and the app drops its token.
        handToApp(code);
        waitFor("token dropped", () -> ThirdPartyAuth.getInstance().getTokenState() == 0);
    }

    @Test
    public void invitePageAsksForWeChatToBind() throws Exception {
        MainActivity main = signIn("13800000931", "pw0931");
        click(main, R.id.tab_mine);
        waitFor("invite row", () -> main.findViewById(R.id.view_invite).isShown());
        click(main, R.id.view_invite);
        WebViewActivity web = next(WebViewActivity.class);
        WebView view = web.findViewById(R.id.qdweb);
        Object page = shadowOf(view).getJavascriptInterface("JavaMethods");
        assertNotNull(page);
        Method invite = page.getClass().getMethod("inviteByWechat", String.class);
        invite.invoke(page, "");
        waitFor("toast", () -> "请安装微信".equals(toastText()));
        assertNull(server.getAccounts().getOpenid(server.getAccounts().findJid("008613800000931")));
    }

    @Test
    public void aSecondReplyToTheOpenScreenIsReadToo() {
        launch();
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class,
                reply(server.getWeChat().authorize("wx-openid-3"))).setup();
        waitFor("token held", () -> ThirdPartyAuth.getInstance().getTokenState() == 1);
        entry.newIntent(reply(server.getWeChat().authorize("wx-openid-4")));
        waitFor("second token", () -> server.getWeChat().tokenFor("wx-openid-4") != null);
    }

    /** Starts WXEntryActivity with the intent WeChat sends back after the user agreed. */
    private static WXEntryActivity handToApp(String code) {
        return Robolectric.buildActivity(WXEntryActivity.class, reply(code)).setup().get();
    }

    private static Intent reply(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = "qd_fun_token";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
    }
}
