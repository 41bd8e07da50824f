package com.lorvelix.happy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.FillInfoActivity;
import com.lorvelix.happy.ui.activity.LoginActivity;
import com.lorvelix.session.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PasswordLoginTest extends AppTestCase {
    @Test
    public void goodCredentialsOpenMain() {
        signIn("13800000001", "secret1");
        assertEquals(me, UserSession.getCurrentUser().jid);
        assertEquals("13800000001", UserSession.getRecentLogin());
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
        waitFor("error dialog", () -> dialogText() != null);
        assertTrue(dialogText(), dialogText().contains("用户名或密码错误"));
        assertNull(UserSession.getCurrentUser());
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.et_key).isEnabled());
    }

    @Test
    public void emptyOrBlankFieldKeepsLoginOff() {
        LoginActivity login = openLogin();
        assertEquals("登录", ((android.widget.TextView) login.findViewById(R.id.btn_login)).getText().toString());
        type(login, R.id.et_account, "13800000004");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_key, "   ");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_account, "");
        type(login, R.id.et_key, "secret4");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
