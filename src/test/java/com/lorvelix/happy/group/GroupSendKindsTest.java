package com.lorvelix.happy.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.QdGroupMsgDAO;
import com.lorvelix.happy.R;
import com.lorvelix.happy.chat.ChatScreens;
import com.lorvelix.happy.chat.PictureTest;
import com.lorvelix.happy.chat.SendKindsTest;
import com.lorvelix.happy.ui.activity.GroupChatActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.message.content.entity.ImageContent;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.protocol.util.TextCodec;

import java.util.List;

import campus.protocol.messages.qd_message;

import org.junit.Test;

/** A voice message, a camera picture and a goods card sent in a group reach the other member. */
public class GroupSendKindsTest extends GroupTestCase {

    /** The group's messages after fromId once there are n of them. */
    private static List<qd_message> await(GroupPeer peer, long gid, long fromId, int n) {
        Object[] got = new Object[1];
        waitFor(n + " group messages", () -> {
            try {
                return ((List<?>) (got[0] = peer.fetch(gid, fromId))).size() == n;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        @SuppressWarnings("unchecked")
        List<qd_message> messages = (List<qd_message>) got[0];
        return messages;
    }

    @Test
    public void voicePictureAndGoodsCardReachTheOtherMember() throws Exception {
        String bob = createUser("13800004612", "bobpw1");
        try (GroupPeer peer = GroupPeer.signIn(server, "13800004612", "bobpw1")) {
            MainActivity main = signIn("13800004611", "alicepw");
            long gid = server.getGroups().createGroup(bob, "Band", 0, me);
            assertEquals(0, peer.sendText(gid, "hi"));
            GroupChatActivity chat = openGroupChat(main, "Band");

            SendKindsTest.holdToTalk(chat, 2300);
            assertEquals(20003, (int) await(peer, gid, 1, 1).get(0).message_type);
            byte[] photo = PictureTest.takePhoto(chat);
            assertEquals(20002, (int) await(peer, gid, 2, 1).get(0).message_type);
            String objectId = ImageContent.parse(QdGroupMsgDAO.queryLast(gid).content).url;
            waitFor("photo in storage", () -> server.getStorage().find(objectId) != null);
            assertArrayEquals(photo, ChatScreens.download(objectId));

            WareInfo ware = new WareInfo();
            ware.goods_id = "g46";
            ware.jid = bob;
            ware.title = "drum";
            ware.intro = "used";
            ware.userinfo = new UserInfo();
            ware.userinfo.jid = bob;
            // What a host passing goods to the group chat does (no screen passes any).
            GroupChatActivity.start(chat, ware, String.valueOf(gid));
            GroupChatActivity withGoods = next(GroupChatActivity.class);
            type(withGoods, R.id.et_input, "want it?");
            click(withGoods, R.id.tv_send);
            List<qd_message> last = await(peer, gid, 3, 2);
            assertEquals(20014, (int) last.get(0).message_type);
            assertTrue(TextCodec.decode(last.get(0).message_body).contains("g46"));
            assertEquals("want it?", TextCodec.decode(last.get(1).message_body));
        }
    }
}
