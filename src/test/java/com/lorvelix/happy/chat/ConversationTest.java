package com.lorvelix.happy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import campus.protocol.messages.qd_message;

import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.happy.ImPeer;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.session.UserSession;

import org.junit.Test;

/** Jobs 34 and 35: a conversation opened from the messages tab, read, answered. */
public class ConversationTest extends ChatScreens {

    @Test
    public void openReadAndAnswer() throws Exception {
        createPeer("13822220002", "bobpw1");
        String bob = peerJid;
        MainActivity main = signIn("13822220001", "alicepw");
        String alice = UserSession.getCurrentUser().jid;
        try (ImPeer peer = connectPeer()) {
            assertEquals(0, peer.sendText(alice, "hello alice"));
            ChatActivity chat = openFromMessagesTab(main, "hello alice");
            waitShown(chat, "hello alice");
            waitFor("unread cleared", () -> MailBoxDAO.queryByMailIdType(bob, 0).unread == 0);

            Inbox inbox = new Inbox(peer);
            inbox.await("read receipt", m -> m.message_type == 10012);

            type(chat, R.id.et_input, "hi bob \uD83D\uDE00");
            click(chat, R.id.tv_send);
            qd_message text = inbox.await("text", m -> m.message_type == 10001);
            assertEquals("hi bob \uD83D\uDE00", TextCodec.decode(text.message_body));
            assertEquals(alice, text.sender_jid);
        }
    }
}
