package com.lorvelix.happy.wish;

import static com.lorvelix.happy.web.Views.toast;
import static com.lorvelix.happy.web.Views.waitPosted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.WishDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** A wish shared to WeChat, Moments, QQ, QZone and Weibo from its detail page. */
public class ShareTest extends AppTestCase {

    private static String tap(Dialog share, int id) {
        int before = ShadowToast.shownToastCount();
        tappable(share.findViewById(id)).performClick();
        waitFor("the share to run", () -> true);
        return ShadowToast.shownToastCount() > before ? toast() : "";
    }

    @Test
    public void shareTargetsWithAndWithoutTheirApps() {
        String owner = createUser("13800001531", "pw");
        String wish = server.getWishes().addWish(owner, "赵老板", true);
        signIn("13800001532", "pw");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WishDetailActivity.class)
                .putExtra("extra_ware_id", wish).putExtra("extra_ware_jid", owner);
        WishDetailActivity detail = Robolectric.buildActivity(WishDetailActivity.class, intent).setup().get();
        waitFor("detail", () -> "赵老板".equals(((TextView) detail.findViewById(R.id.tv_center)).getText().toString()));
        click(detail, R.id.iv_right);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());

        List<Integer> results = new ArrayList<>();
        ProtocolHandlers.getInstance().wxRespHandler.addHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.arg1);
            }
        });

        // The served WeChat SDK finds no WeChat app, and QQ is not installed: the app's own checks say so.
        assertTrue(tap(share, R.id.iv_weixin_friend).contains("请安装微信"));
        assertTrue(tap(share, R.id.iv_weixin_circle).contains("请安装微信"));
        assertTrue(tap(share, R.id.iv_qq_friend).contains("请安装QQ"));
        assertTrue(tap(share, R.id.iv_qq_space).contains("请安装QQ"));
        // Weibo has no check: the share goes on (to load its thumbnail first); its answer closes the dialog.
        assertEquals("", tap(share, R.id.iv_weibo));
        waitPosted("Weibo's answer", () -> !share.isShowing());

        // With a QQ app present, both QQ targets pass the check and go to the QQ stand-in, which
        // answers as with no QQ to share to: an error (-1) each time.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
        pm.addActivityIfNotPresent(qq);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(qq, launcher);
        // Each answer closes the dialog, so the user opens it again for the next target.
        for (int target : new int[] {R.id.iv_qq_friend, R.id.iv_qq_space}) {
            click(detail, R.id.iv_right);
            Dialog again = ShadowDialog.getLatestDialog();
            assertEquals("", tap(again, target));
            waitPosted("QQ's answer", () -> !again.isShowing());
        }
        assertTrue(results.toString(), results.stream().allMatch(r -> r == -1));
    }
}
