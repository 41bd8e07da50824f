package com.lorvelix.happy.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GroupActivity;
import com.lorvelix.happy.ui.activity.MainActivity;

import org.junit.Test;

/** A circle's page: title, goods tabs, members tab, and a member (not the owner) quits it. */
public class CirclePageTest extends GroupTestCase {

    @Test
    public void memberSeesTheMembersAndQuits() {
        String owner = createUser("13800004802", "bobpw1");
        String me = createUser("13800004801", "alicepw");
        long gid = server.getGroups().createGroup(owner, "Hikers", 1, me);
        server.getTrade().offerToGroup(server.getTrade().addGoods(owner, "旧吉他", 10, 3), gid, "2");
        server.getTrade().offerToGroup(server.getTrade().addGoods(owner, "小台灯", 5, 3), gid, "4");
        typeLogin("13800004801", "alicepw");
        next(MainActivity.class);
        GroupActivity circle = openCircle(gid);
        assertEquals("Hikers", ((TextView) circle.findViewById(R.id.tv_title)).getText().toString());
        ViewPager pager = circle.findViewById(R.id.viewpager_home_index);
        for (int tab : new int[] {R.id.tv_new, R.id.tv_hot, R.id.tv_seckill}) {
            click(circle, tab);
            View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
            waitFor("the tab lists the circle's goods", () -> shows(circle, "Hikers") && shows(page, "旧吉他") && shows(page, "小台灯"));
        }

        click(circle, R.id.tv_group);
        waitFor("members tab lists both", () -> shows(circle, "u4801") && shows(circle, "u4802"));

        click(circle, R.id.btn_more);
        choose("退出圈子");
        confirm();
        waitFor("quit", circle::isFinishing);
        assertFalse(server.getGroups().getMembers(gid).contains(me));
    }
}
