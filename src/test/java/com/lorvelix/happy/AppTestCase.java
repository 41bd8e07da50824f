package com.lorvelix.happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvelix.auth.KeyChain;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.engine.LoginEngine;
import com.lorvelix.happy.ui.activity.LoginActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.WelcomeActivity;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.server.LocalServer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the job tests: a running local server the app points at, a wait that idles the main
 * looper, the step from one screen to the one it started, and the path from the app's start to a
 * signed-in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * One server for the whole test class (a JVM): the app keeps its HTTP clients, and so the
     * server's address, in singletons, so the server outlives each test; use distinct mobiles per
     * test.
     */
    protected static LocalServer server;
    /** The jid of the user signIn signed in. */
    protected String me;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new LocalServer(KeyChain.getInstance().getSecretKey());
            server.start();
        }
        server.pointAppAtServer();
    }

    /** Signs the app out (the app's own logout: session, socket, caches), as app state outlives a test. */
    @After
    public void signOut() {
        // Replies still on their way are handled while the user is signed in, not in the next test.
        waitQuiet();
        LoginEngine.getInstance().logout(null);
    }

    /** Idles the main looper until the server has answered every call and stayed idle a while. */
    public static void waitQuiet() {
        int[] quiet = {0};
        waitFor("the server to answer every call", () -> (quiet[0] = server.isIdle() ? quiet[0] + 1 : 0) >= 30);
    }

    /** Idles the main looper until condition holds; fails after 30 s (one step took over 10 s on a loaded machine). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches the app's start screen. */
    public static WelcomeActivity launch() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** Waits for the next screen the app starts, checks its class and creates, starts and resumes it. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName() + " to start",
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Types text into the EditText with this id. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks the view with this id, as a user can only when it is tappable, and idles the main looper. */
    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        tappable(view).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns view once a user can tap it: shown and enabled, and, scrolled to as a user would,
     * with a width and height and inside its window.
     */
    public static <T extends View> T tappable(T view) {
        if (view.isLayoutRequested()) {
            // the user sees a change once a frame (15 ms of the looper's clock) has laid it out
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertTrue(view + " is not clickable", view.isShown() && view.isEnabled());
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        assertTrue(view + " at " + at[0] + "," + at[1] + " has no size or lies outside its window of "
                + window.getWidth() + "x" + window.getHeight(), view.getWidth() > 0 && view.getHeight() > 0
                && at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth()
                && at[1] + view.getHeight() <= window.getHeight());
        return view;
    }

    /** Puts a pager where its page turn ends: the turn moves on drawn frames, which Robolectric does not draw. */
    public static void endPageTurn(ViewPager pager) {
        pager.scrollTo(pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin()), 0);
    }

    /** A user with a complete profile made on the server object (mobile "0086" + mobile11); returns the jid. */
    public String createUser(String mobile11, String pwd) {
        return server.getAccounts().createUser("0086" + mobile11, pwd, "u" + mobile11.substring(7));
    }

    /** Opens the login screen from the app's start. */
    public static LoginActivity openLogin() {
        click(launch(), R.id.btn_login);
        return next(LoginActivity.class);
    }

    /** Password login through Welcome → Login: types both fields and clicks; returns the login screen. */
    public static LoginActivity typeLogin(String account, String pwd) {
        LoginActivity login = openLogin();
        type(login, R.id.et_account, account);
        type(login, R.id.et_key, pwd);
        click(login, R.id.btn_login);
        return login;
    }

    /**
     * The whole path for tests not about registration: a new user with a complete profile signs in
     * with its password; returns MainActivity once the IM socket login is done too. Sets me.
     */
    public MainActivity signIn(String mobile11, String pwd) {
        me = server.getAccounts().findJid("0086" + mobile11);
        if (me == null) {
            me = createUser(mobile11, pwd);
        }
        typeLogin(mobile11, pwd);
        MainActivity main = next(MainActivity.class);
        waitFor("socket login", () -> server.getIm().isOnline(me));
        // the sign-in's own catch-up calls are answered before a test changes what they read
        waitQuiet();
        return main;
    }

    /** Signs a second user in through the app's client, without touching the app's session; returns the socket token. */
    public static String tokenOf(String mobile11, String pwd) {
        AtomicReference<Object> result = new AtomicReference<>();
        new UserDataClient().login("0086" + mobile11, pwd, "peer", new NetCallback<LoginResult, String>() {
            public void onSuccess(LoginResult r) {
                result.set(r);
            }

            public void onFailed(String error) {
                result.set(error);
            }
        });
        waitFor("peer signed in", () -> result.get() != null);
        return ((LoginResult) result.get()).user.pwd;
    }

    /** The texts of the shown TextViews under view (buttons included), one a line. */
    public static String textOf(View view) {
        StringBuilder all = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The texts of the latest dialog shown, or null when none was. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : textOf(dialog.getWindow().getDecorView());
    }
}
