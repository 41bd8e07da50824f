package com.lorvelix.happy.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lorvelix.db.bean.ChatSettingData;
import com.lorvelix.db.dao.ChatSettingDataDAO;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.EditUserOrGroupActivity;
import com.lorvelix.happy.ui.activity.GroupChatActivity;
import com.lorvelix.happy.ui.activity.GroupSettingActivity;
import com.lorvelix.happy.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** From the group chat to its settings: members, mute, my nickname in the group, quit. */
public class GroupSettingsTest extends GroupTestCase {

    @Test
    public void settingsAreSavedAndQuitLeavesTheGroup() throws Exception {
        String bob = createUser("13800004702", "bobpw1");
        try (GroupPeer peer = GroupPeer.signIn(server, "13800004702", "bobpw1")) {
            MainActivity main = signIn("13800004701", "alicepw");
            String me = server.getAccounts().findJid("008613800004701");
            long gid = server.getGroups().createGroup(bob, "Team", 0, me);
            assertEquals(0, peer.sendText(gid, "welcome"));
            GroupChatActivity chat = openGroupChat(main, "Team");
            waitFor("group loaded", () -> shows(chat, "welcome"));
            click(chat, R.id.group_right_view);
            ActivityController<GroupSettingActivity> controller = nextController(GroupSettingActivity.class);
            GroupSettingActivity settings = controller.get();
            waitFor("members listed", () -> shows(settings, "Team(2)"));

            click(settings, R.id.switch_notify);
            ChatSettingData local = ChatSettingDataDAO.getChatSettingData(gid + "", 1);
            assertEquals(1, local.receive_notify);

            click(settings, R.id.view_group_nick);
            EditUserOrGroupActivity edit = next(EditUserOrGroupActivity.class);
            type(edit, R.id.et_single, "Ali");
            click(edit, R.id.tv_right);
            waitFor("nickname saved", () -> "Ali".equals(server.getGroups().get(gid, me, "nickname")));

            controller.pause().stop().destroy();
            waitFor("mute stored on the server", () -> "0".equals(server.getGroups().get(gid, me, "receive_notify")));

            click(chat, R.id.group_right_view);
            GroupSettingActivity again = next(GroupSettingActivity.class);
            assertNotNull(MailBoxDAO.queryByMailIdType(gid + "", 1));
            click(again, R.id.btn_quit_group);
            waitFor("quit", again::isFinishing);
            assertFalse(server.getGroups().getMembers(gid).contains(me));
            assertNull(MailBoxDAO.queryByMailIdType(gid + "", 1));
        }
    }
}
