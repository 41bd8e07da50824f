package com.lorvelix.happy.friends;

import static com.lorvelix.happy.profile.Ui.pick;
import static com.lorvelix.happy.profile.Ui.search;
import static com.lorvelix.happy.profile.Ui.text;
import static com.lorvelix.happy.profile.Ui.waitDialog;
import static com.lorvelix.happy.profile.Ui.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.ImPeer;
import com.lorvelix.happy.R;
import com.lorvelix.happy.profile.Ui;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.activity.SearchUserActivity;
import com.lorvelix.session.UserSession;


import org.junit.Test;

/** The friend list, finding a user, adding, unfriending, blacklist, report. */
public class FriendsTest extends AppTestCase {

    /** Opens the Friends tab and waits for this many rows. */
    static RecyclerView friendsTab(MainActivity main, int rows) {
        click(main, R.id.tab_friend);
        waitFor(rows + " friend rows", () -> {
            RecyclerView list = main.findViewById(R.id.recyclerview_friends);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        });
        return main.findViewById(R.id.recyclerview_friends);
    }

    /** From the Friends tab's add button, finds the user by ID and opens the profile. */
    static ProfileActivity findById(MainActivity main, String jid) {
        click(main, R.id.tab_friend);
        click(main, R.id.iv_right);
        SearchUserActivity find = next(SearchUserActivity.class);
        search(find, R.id.et, jid);
        ProfileActivity profile = next(ProfileActivity.class);
        waitFor("profile shown", () -> text(profile, R.id.tv_id).equals("ID  " + jid));
        return profile;
    }

    @Test
    public void friendListFiltersByName() {
        MainActivity main = signIn("13820000001", "pw1");
        String me = UserSession.getCurrentUser().jid;
        server.getFriends().makeFriends(me, createUser("13820000102", "x"));
        server.getFriends().makeFriends(me, createUser("13820000103", "x"));
        RecyclerView list = friendsTab(main, 2);
        click(main, R.id.iv_left);
        search(main, R.id.et_search, "u0103");
        assertEquals(1, list.getAdapter().getItemCount());
        search(main, R.id.et_search, "nobody");
        assertTrue(main.findViewById(R.id.search_no_tip).isShown());
        assertTrue(text(main, R.id.search_no_tip).contains("nobody"));
        search(main, R.id.et_search, "");
        waitToast("请输入昵称");
    }

    @Test
    public void findByIdOpensTheProfileAndAnUnknownIdSaysSo() {
        MainActivity main = signIn("13820000002", "pw2");
        String other = createUser("13820000104", "x");
        ProfileActivity profile = findById(main, other);
        assertEquals("u0104", text(profile, R.id.tv_name));
        assertEquals("加好友", text(profile, R.id.tv_friend));

        click(main, R.id.iv_right);
        SearchUserActivity find = next(SearchUserActivity.class);
        search(find, R.id.et, "123");
        waitToast("输入的内容太短");
        search(find, R.id.et, "99999999");
        waitFor("no-result tip", () -> text(find, R.id.tv_aidou).contains("99999999"));
    }

    @Test
    public void pricedAddAsksFirstAndTheServerChargesRoses() {
        MainActivity main = signIn("13820000003", "pw3");
        String me = UserSession.getCurrentUser().jid;
        String other = createUser("13820000105", "x");
        server.getAccounts().setProfile(other, "value", "5");
        ProfileActivity profile = findById(main, other);
        click(profile, R.id.btn_friend);
        tappable(waitDialog("需要5朵玫瑰").findViewById(R.id.ok)).performClick();
        waitToast("玫瑰不足");
        assertFalse(server.getFriends().areFriends(me, other));

        server.setRoses(me, 6);
        click(profile, R.id.btn_friend);
        tappable(waitDialog("需要5朵玫瑰").findViewById(R.id.ok)).performClick();
        waitFor("friends", () -> server.getFriends().areFriends(me, other));
        waitFor("button turns to chat", () -> text(profile, R.id.tv_friend).equals("发消息"));
        assertEquals(1, server.getRoses(me));
        assertEquals(5, server.getRoses(other));
    }

    @Test
    public void freeAddSendsTheFriendMessageOverTheSocket() throws Exception {
        String other = createUser("13820000106", "pw6");
        String token = tokenOf("13820000106", "pw6");
        try (ImPeer peer = new ImPeer(server.getImPort(), other, token)) {
            MainActivity main = signIn("13820000004", "pw4");
            String me = UserSession.getCurrentUser().jid;
            ProfileActivity profile = findById(main, other);
            click(profile, R.id.btn_friend);
            waitFor("friends", () -> server.getFriends().areFriends(me, other));
            waitToast("加好友成功");
            campus.protocol.messages.qd_message got = peer.awaitMessages().get(0);
            assertEquals(10007, (int) got.message_type);
            assertEquals(me, got.sender_jid);
        }
    }

    @Test
    public void unfriendFromTheProfileMenu() {
        MainActivity main = signIn("13820000005", "pw5");
        String me = UserSession.getCurrentUser().jid;
        String other = createUser("13820000107", "x");
        server.getFriends().makeFriends(me, other);
        ProfileActivity profile = findById(main, other);
        click(profile, R.id.btn_more);
        pick("断开好友关系");
        waitToast("已解除好友关系");
        assertFalse(server.getFriends().areFriends(other, me));
    }

    @Test
    public void blacklistAddListAndRemove() {
        MainActivity main = signIn("13820000006", "pw6");
        String me = UserSession.getCurrentUser().jid;
        String other = createUser("13820000108", "x");
        ProfileActivity profile = findById(main, other);
        click(profile, R.id.btn_more);
        pick("拉黑");
        pick("确定");
        waitToast("已拉黑");
        assertTrue(server.getFriends().getBlacklist(me).contains(other));
        profile.finish();

        click(main, R.id.tab_mine);
        click(main, R.id.view_set);
        Activity settings = next(com.lorvelix.happy.ui.activity.SettingActivity.class);
        click(settings, R.id.view_blacklist);
        Activity blacklist = next(com.lorvelix.happy.ui.activity.BlackListActivity.class);
        android.widget.ListView rows = blacklist.findViewById(R.id.list_view);
        waitFor("blacklist loaded", () -> rows.getAdapter().getCount() == 1);
        Ui.layOut(blacklist);
        assertTrue(Ui.texts(rows.getChildAt(0)).contains("u0108"));
        tappable(rows.getChildAt(0).findViewById(R.id.btn_delete)).performClick();
        click(blacklist, R.id.tv_right);
        pick("确认移除");
        waitFor("removed on the server", () -> server.getFriends().getBlacklist(me).isEmpty());
    }

    @Test
    public void reportGivesAReasonList() {
        MainActivity main = signIn("13820000007", "pw7");
        String other = createUser("13820000109", "x");
        ProfileActivity profile = findById(main, other);
        click(profile, R.id.btn_more);
        pick("举报");
        pick("色情");
        waitToast("已举报，谢谢反馈");
        assertEquals(1, server.getFriends().getReports().size());
        assertEquals(other, server.getFriends().getReports().get(0).get("jid").getAsString());
        assertEquals(2, server.getFriends().getReports().get(0).get("type").getAsInt());
    }
}
