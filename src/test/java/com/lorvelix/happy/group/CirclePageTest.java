package com.lorvelix.happy.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GroupActivity;
import com.lorvelix.happy.ui.activity.MainActivity;

import org.junit.Test;

/** Job 48: a circle's page: title, members tab, and a member (not the owner) quits it. */
public class CirclePageTest extends GroupTestCase {

    @Test
    public void memberSeesTheMembersAndQuits() {
        String owner = createUser("13800004802", "bobpw1");
        String me = createUser("13800004801", "alicepw");
        long gid = server.getGroups().createGroup(owner, "Hikers", 1, me);
        typeLogin("13800004801", "alicepw");
        next(MainActivity.class);
        GroupActivity circle = openCircle(gid);
        assertEquals("Hikers", ((TextView) circle.findViewById(R.id.tv_title)).getText().toString());

        click(circle, R.id.tv_group);
        waitFor("members tab lists both", () -> shows(circle, "u4801") && shows(circle, "u4802"));

        click(circle, R.id.btn_more);
        choose("退出圈子");
        confirm();
        waitFor("quit", circle::isFinishing);
        assertFalse(server.getGroups().getMembers(gid).contains(me));
    }
}
