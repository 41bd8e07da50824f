package com.lorvelix.happy.goods;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.WareFinalActivity;
import com.lorvelix.util.link.UrlRouter;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Steps of the goods tests: a goods page opened by the app's own link, and the text of a message dialog. */
public abstract class GoodsTestCase extends AppTestCase {

    /**
     * Opens the goods page as a goods_page link in a web page or message does, and waits for it to
     * load. From then on frames wait for the clock, which {@link #waitTicking} moves: the page's
     * smooth scrolls would otherwise run frame after frame at one instant.
     */
    public static WareFinalActivity openGoods(Activity from, String owner, String goodsId) {
        UrlRouter.getInstance().openNativeUrl(Uri.parse("http://127.0.0.1/?qd_type=goods_page&goods_id=" + goodsId + "&jid=" + owner), from);
        WareFinalActivity ware = next(WareFinalActivity.class);
        waitTicking("goods loaded", () -> ((TextView) ware.findViewById(R.id.tv_center)).length() > 0);
        ShadowChoreographer.setPaused(true);
        return ware;
    }

    /** As waitFor, with the main looper's clock moving a frame at a time. */
    public static void waitTicking(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs a user the server already holds in through the app's start. */
    public static MainActivity signInAgain(String mobile11, String pwd) {
        ShadowChoreographer.setPaused(false);
        typeLogin(mobile11, pwd);
        return next(MainActivity.class);
    }

    /** The text of the message dialog shown last, or "". */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.alert_content);
        return content == null ? "" : content.getText().toString();
    }

    /** The text of the app's toast shown last (its own toast view), or null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_info)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
