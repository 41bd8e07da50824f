package com.lorvelix.happy.group;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorvelix.db.dao.QdGroupMsgDAO;
import com.lorvelix.happy.ui.tools.EmojiManager;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GroupChatActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.protocol.util.TextCodec;

import java.util.List;
import java.util.concurrent.TimeUnit;

import campus.protocol.messages.qd_message;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/**
 * A group's messages reach the mailbox and the chat screen, what the user sends reaches
 * the other member, a message is deleted and an
 * emoji sent.
 */
public class GroupChatTest extends GroupTestCase {

    private static GridView firstGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = firstGrid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void messagesCrossTheGroupBothWays() throws Exception {
        String bob = createUser("13800004602", "bobpw1");
        long gid;
        try (GroupPeer peer = GroupPeer.signIn(server, "13800004602", "bobpw1")) {
            MainActivity main = signIn("13800004601", "alicepw");
            gid = server.getGroups().createGroup(bob, "Lunch", 0, server.getAccounts().findJid("008613800004601"));
            assertEquals(0, peer.sendText(gid, "hello group"));
            assertEquals(0, peer.sendText(gid, "anyone?"));

            click(main, R.id.tab_notify);
            RecyclerView boxes = main.findViewById(R.id.recyclerview_chatbox);
            waitFor("group row with 2 unread", () -> shows(main, "Lunch") && boxes.getChildCount() == 1
                    && shows(boxes.getChildAt(0).findViewById(R.id.tv_msg_number), "2"));
            tappable(boxes.getChildAt(0)).performClick();
            GroupChatActivity chat = next(GroupChatActivity.class);
            waitFor("history shown", () -> shows(chat, "hello group") && shows(chat, "anyone?"));

            type(chat, R.id.et_input, "here");
            click(chat, R.id.tv_send);
            waitFor("message reaches the other member", () -> {
                try {
                    List<qd_message> got = peer.fetch(gid, 0);
                    return got.size() == 3 && "here".equals(TextCodec.decode(got.get(2).message_body));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            assertEquals(3L, (long) peer.fetch(gid, 0).get(2).message_id);

            RecyclerView list = chat.findViewById(R.id.chat_recyclerview);
            waitFor("sent text shown", () -> shows(chat, "here"));
            tappable(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_txt_content)).performLongClick();
            choose("删除");
            waitFor("deleted from the screen and the phone", () -> !shows(chat, "here")
                    && QdGroupMsgDAO.queryLast(gid).content.equals("anyone?"));

            click(chat, R.id.iv_take_emoj);
            GridView page = firstGrid(chat.findViewById(R.id.emoji_layout));
            tappable(page).performItemClick(page, 0, 0);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            click(chat, R.id.tv_send);
            String tag = EmojiManager.getInstance(chat).emoticons.get(0).tag;
            waitFor("emoji reaches the other member", () -> {
                try {
                    List<qd_message> got = peer.fetch(gid, 3);
                    return got.size() == 1 && tag.equals(TextCodec.decode(got.get(0).message_body));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        }
    }
}
