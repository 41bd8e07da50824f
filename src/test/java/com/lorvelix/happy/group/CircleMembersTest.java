package com.lorvelix.happy.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GroupActivity;
import com.lorvelix.happy.ui.activity.InviteGroupMemberActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.server.Groups;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The owner on the circle's members tab grants a privilege, removes a member and invites a
 * candidate; the WeChat invite stops where the stand-in finds no WeChat app. */
public class CircleMembersTest extends GroupTestCase {

    /** The manage button of the member row showing this name. */
    private static View manageButtonOf(Activity screen, String name) {
        waitFor("row " + name, () -> shows(screen, name));
        ListView list = screen.findViewById(R.id.list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
        View row = list.getChildAt(i);
        if (shows(row.findViewById(R.id.tv_name), name)) {
            return row.findViewById(R.id.btn_manager);
        }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void ownerManagesMembers() {
        String bob = createUser("13800004902", "bobpw1");
        String carol = createUser("13800004903", "carolpw");
        String dave = createUser("13800004904", "davepw");
        String me = createUser("13800004901", "alicepw");
        long gid = server.getGroups().createGroup(me, "Makers", 1, bob, carol);
        server.getGroups().createGroup(dave, "Other", 0, me);
        typeLogin("13800004901", "alicepw");
        next(MainActivity.class);
        GroupActivity circle = openCircle(gid);
        click(circle, R.id.tv_group);
        endPageTurn(circle.findViewById(R.id.viewpager_home_index));
        waitFor("members listed", () -> shows(circle, "u4902"));
        ViewGroup tip = circle.findViewById(R.id.tip_container);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, tip.getChildCount());
        tappable(tip.getChildAt(0)).performClick();

        tappable(manageButtonOf(circle, "u4902")).performClick();
        choose("赋予邀请权限");
        confirm();
        waitFor("privilege stored", () -> "1".equals(server.getGroups().get(gid, bob, "admin_priv")) && toastSays("已赋予u4902邀请权限"));

        tappable(manageButtonOf(circle, "u4903")).performClick();
        choose("从圈子里移出");
        confirm();
        waitFor("member removed", () -> server.getGroups().getMembers(gid).size() == 2 && toastSays("已经将u4903从圈子里移出"));

        click(circle, R.id.ll_header);
        InviteGroupMemberActivity invite = next(InviteGroupMemberActivity.class);
        ListView candidates = invite.findViewById(R.id.list_view);
        waitFor("candidate listed", () -> shows(invite, "u4904") && candidates.getChildCount() == 1);
        click(invite, R.id.btn_invite_wx);
        assertTrue("no WeChat app here", toastSays("请安装微信"));
        assertFalse("nobody picked yet", invite.findViewById(R.id.btn_confirm).isEnabled());
        tappable(candidates.getChildAt(0)).performClick();
        click(invite, R.id.btn_confirm);
        waitFor("invited", () -> server.getGroups().getMembers(gid).equals(Arrays.asList(me, bob, dave)));
    }

    @Test
    public void aFullCircleRefusesTheInvite() {
        String me = createUser("13800004911", "alicepw");
        String[] others = new String[Groups.MAX_MEMBERS - 1];
        for (int i = 0; i < others.length; i++) {
            others[i] = createUser("13800049" + (100 + i), "pw" + i + "xyz");
        }
        long gid = server.getGroups().createGroup(me, "Full", 1, others);
        server.getGroups().createGroup(createUser("13800004912", "carolpw"), "Other", 0, me);
        typeLogin("13800004911", "alicepw");
        next(MainActivity.class);
        GroupActivity circle = openCircle(gid);
        click(circle, R.id.tv_group);
        endPageTurn(circle.findViewById(R.id.viewpager_home_index));
        waitFor("members listed", () -> shows(circle, "u4911"));

        click(circle, R.id.ll_header);
        InviteGroupMemberActivity invite = next(InviteGroupMemberActivity.class);
        ListView candidates = invite.findViewById(R.id.list_view);
        waitFor("candidate listed", () -> shows(invite, "u4912"));
        tappable(candidates.getChildAt(0)).performClick();
        click(invite, R.id.btn_confirm);
        waitFor("refusal shown", () -> toastSays("the group is full (50 members)"));
        assertFalse(invite.isFinishing());
        assertEquals(Groups.MAX_MEMBERS, server.getGroups().getMembers(gid).size());
    }
}
