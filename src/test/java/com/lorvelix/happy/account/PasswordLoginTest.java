package com.lorvelix.happy.account;

import static org.junit.Assert.assertEquals;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.session.UserSession;

import org.junit.Test;

public class PasswordLoginTest extends AppTestCase {
    @Test
    public void goodCredentialsOpenMain() {
        String jid = createUser("13800000001", "secret1");
        typeLogin("13800000001", "secret1");
        next(MainActivity.class);
        assertEquals(jid, UserSession.getCurrentUser().jid);
        waitFor("socket login", () -> server.getIm().isOnline(jid));
    }
}
