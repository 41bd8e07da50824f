package com.lorvelix.happy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.engine.LoginEngine;
import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.ui.activity.MainActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AutoLoginTest extends AppTestCase {
    @Test
    public void signedInUserIsSignedInAgainAtLaunchAndCatchesUp() {
        signIn("13800000021", "pw2021");
        LoginEngine.getInstance().disconnect();
        waitFor("socket closed", () -> !server.getIm().isOnline(me));
        String friend = createUser("13800000022", "pw2022");
        server.getIm().deliver(friend, me, 10001, "while away".getBytes(StandardCharsets.UTF_8), null);
        assertFalse(server.getIm().isOnline(me));

        launch();
        next(MainActivity.class);
        waitFor("socket login again", () -> server.getIm().isOnline(me));
        waitFor("message caught up", () -> !QdOneMsgDAO.queryMsgList(friend, 0, 20).isEmpty());
        assertEquals("while away", QdOneMsgDAO.queryMsgList(friend, 0, 20).get(0).content);
    }
}
