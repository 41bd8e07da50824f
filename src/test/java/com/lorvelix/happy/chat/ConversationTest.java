package com.lorvelix.happy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import campus.protocol.messages.qd_message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.happy.adapter.ChatAdapter;
import com.lorvelix.happy.ImPeer;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.session.UserSession;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** A conversation opened from the messages tab, read, answered; its history in pages. */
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

            click(chat, R.id.iv_take_emoj);
            View panel = chat.findViewById(R.id.emoji_layout);
            tappable(find(panel, GridView.class)).performItemClick(null, 0, 0);
            String emoji = ((EditText) chat.findViewById(R.id.et_input)).getText().toString();
            assertFalse(emoji.isEmpty());
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            click(chat, R.id.tv_send);
            inbox.await("emoji", m -> TextCodec.decode(m.message_body).equals(emoji));
        }
    }

    @Test
    public void historyComesTwentyAtATime() {
        createPeer("13822220012", "bobpw1");
        MainActivity main = signIn("13822220011", "alicepw");
        for (int i = 1; i <= 25; i++) {
            server.getIm().deliver(peerJid, UserSession.getCurrentUser().jid, 10001, TextCodec.encode("m" + i + "."), null);
        }
        waitFor("all saved", () -> QdOneMsgDAO.queryMsgList(peerJid, 0, 30).size() == 25);
        ChatActivity chat = openFromMessagesTab(main, "m25.");
        waitShown(chat, "m25.");
        RecyclerView list = chat.findViewById(R.id.chat_recyclerview);
        assertEquals(20, messagesIn(list));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        for (int i = 0; i < 200 && messagesIn(list) == 20; i++) {
            list.scrollBy(0, -40);
            ShadowLooper.idleMainLooper();
        }
        waitFor("older page loaded", () -> messagesIn(list) == 25);
        list.scrollToPosition(0);
        waitShown(chat, "m1.");
    }

    /** Rows of the chat list that are messages (not time rows). */
    private static int messagesIn(RecyclerView list) {
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            n += adapter.getItemViewType(i) == 1 ? 0 : 1;
        }
        return n;
    }
}
