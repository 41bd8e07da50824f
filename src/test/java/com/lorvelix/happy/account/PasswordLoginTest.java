package com.lorvelix.happy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.FillInfoActivity;
import com.lorvelix.happy.ui.activity.LoginActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.session.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PasswordLoginTest extends AppTestCase {
    @Test
    public void goodCredentialsOpenMain() {
        String jid = createUser("13800000001", "secret1");
        typeLogin("13800000001", "secret1");
        next(MainActivity.class);
        assertEquals(jid, UserSession.getCurrentUser().jid);
        waitFor("socket login", () -> server.getIm().isOnline(jid));
    }

    @Test
    public void incompleteProfileOpensFillInfo() {
        String jid = server.getAccounts().createUser("008613800000002", "secret2", null);
        typeLogin("13800000002", "secret2");
        next(FillInfoActivity.class);
        assertEquals(jid, UserSession.getCurrentUser().jid);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        createUser("13800000003", "secret3");
        LoginActivity login = typeLogin("13800000003", "wrong");
        waitFor("error dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(textsOf(dialog), textsOf(dialog).contains("用户名或密码错误"));
        assertNull(UserSession.getCurrentUser());
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.et_key).isEnabled());
    }

    @Test
    public void emptyOrBlankFieldKeepsLoginOff() {
        LoginActivity login = openLogin();
        type(login, R.id.et_account, "13800000004");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_key, "   ");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_account, "");
        type(login, R.id.et_key, "secret4");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static String textsOf(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(android.view.View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), all);
            }
        }
    }
}
