package com.lorvelix.happy.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.EarnBeanActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.MyBeanActivity;
import com.lorvelix.happy.ui.activity.WareFinalActivity;
import com.lorvelix.happy.ui.model.ModuleConfigManager;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.BaseWebViewActivity;
import com.lorvelix.ui.activity.WebViewActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * From the bid input to the earn-beans list and its pages, to my beans and the
 * module pages, and a WeChat payment asked by a page, which with no WeChat app pays nothing.
 */
public class BeansTest extends GoodsTestCase {

    @Test
    public void earnBeansMyBeansAndWechatPay() {
        server.getTrade().addActivity("Invite a friend", "Both of you get 5 beans", "web/happy/act/invite");
        server.getAccounts().setH5Module("borrow_bean_center", "web/happy/bean/borrow", true);
        String seller = createUser("13900000401", "sellpw4");
        String goods = server.getTrade().addGoods(seller, "Mug", 2, 2);
        MainActivity main = signIn("13900000402", "userpw4");
        String user = server.getAccounts().findJid("008613900000402");
        waitFor("module switches", () -> ModuleConfigManager.getInstance().isBorrowBeanModuleOpen());

        WareFinalActivity ware = openGoods(main, seller, goods);
        click(ware, R.id.view_bid);
        click(ware, R.id.tv_earn_bean);
        waitTicking("earn beans", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        EarnBeanActivity earn = next(EarnBeanActivity.class);
        ListView acts = (ListView) earn.findViewById(R.id.list_view);
        waitTicking("activities", () -> acts.getAdapter() != null && acts.getAdapter().getCount() == 1);
        View row = acts.getAdapter().getView(0, null, acts);
        assertEquals("Invite a friend", text(row, R.id.tv_title));
        tappable(acts).performItemClick(row, 0, 0);
        WebViewActivity page = next(WebViewActivity.class);
        assertEquals(server.getBaseUrl() + "web/happy/act/invite", page.getIntent().getStringExtra("url"));
        // Back from the page, the list's next start fetches the user's info again.
        server.setRoses(user, 9);
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        app.callActivityOnStop(earn);
        app.callActivityOnStart(earn);
        waitTicking("info refreshed", () -> UserSession.getUserInfo().flowers_num == 9);

        click(earn, R.id.tv_bean_number);
        MyBeanActivity beans = next(MyBeanActivity.class);
        assertEquals(View.GONE, beans.findViewById(R.id.tv_right).getVisibility());
        click(beans, R.id.btn_bean_center);
        WebViewActivity borrow = next(WebViewActivity.class);
        assertEquals(server.getBaseUrl() + "web/happy/bean/borrow", borrow.getIntent().getStringExtra("url"));

        WebView web = (WebView) borrow.findViewById(R.id.qdweb);
        BaseWebViewActivity.JavaMethods bridge = (BaseWebViewActivity.JavaMethods) shadowOf(web).getJavascriptInterface("JavaMethods");
        bridge.payByWechat("{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1\",\"sign\":\"s1\"}", "onPaid");
        waitTicking("no WeChat", () -> "请安装微信".equals(toastText()));
        String last = shadowOf(web).getLastLoadedUrl();
        assertFalse(last, last != null && last.startsWith("javascript:onPaid"));
        assertEquals(0, server.getBeans(user));
    }
}
