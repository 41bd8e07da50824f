package com.lorvelix.happy.chat;

import static org.junit.Assert.assertEquals;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.engine.LoginEngine;
import com.lorvelix.engine.MessageEngine;
import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.ImPeer;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.session.UserSession;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import campus.protocol.messages.qd_message;

import org.junit.Test;

/** Two users register and sign in through the app's own classes; texts cross the socket both ways. */
public class TwoUsersTest extends AppTestCase {

    private LoginResult register(String mobile, String pwd) {
        AtomicReference<Object> sent = new AtomicReference<>();
        new UserDataClient().requestVerCode(mobile, true, true, callback(sent));
        waitFor("code sent", () -> sent.get() != null);
        AtomicReference<Object> result = new AtomicReference<>();
        new UserDataClient().loginByMobile(mobile, pwd, server.getSmsCode(mobile), "dev", callback(result));
        waitFor("registered", () -> result.get() != null);
        return (LoginResult) result.get();
    }

    private static <T> NetCallback<T, String> callback(AtomicReference<Object> into) {
        return new NetCallback<T, String>() {
            public void onSuccess(T result) {
                into.set(result);
            }

            public void onFailed(String error) {
                into.set(error);
            }
        };
    }

    @Test
    public void textsReachTheOtherUser() throws Exception {
        LoginResult alice = register("008613800000011", "alicepw");
        LoginResult bob = register("008613800000012", "bobpw1");
        alice.user.setUserPwd("alicepw");
        UserSession.setLoginResult(alice);
        LoginEngine.getInstance().autoLogin(true);
        String a = alice.user.jid;
        waitFor("app user on the socket", () -> LoginEngine.getInstance().loggedIn);

        try (ImPeer peer = new ImPeer(server.getImPort(), bob.user.jid, bob.user.pwd)) {
            assertEquals(0, peer.sendText(a, "hi alice"));
            waitFor("text stored in the app", () -> !QdOneMsgDAO.queryMsgList(bob.user.jid, 0, 20).isEmpty());
            QdOneMsg got = QdOneMsgDAO.queryMsgList(bob.user.jid, 0, 20).get(0);
            assertEquals("hi alice", got.content);

            QdOneMsg msg = MessageEngine.getInstance().buildMessage(10001, "hi bob", null, bob.user.jid);
            MessageEngine.getInstance().saveMsgToMailBox(msg, msg.content);
            MessageEngine.getInstance().deliverMsg(msg, null);
            List<qd_message> inbox = peer.awaitMessages();
            assertEquals(a, inbox.get(0).sender_jid);
            assertEquals("hi bob", TextCodec.decode(inbox.get(0).message_body));
        }
    }
}
