package com.lorvelix.happy.company;

import static com.lorvelix.happy.profile.Ui.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.chat.ChatScreens;
import com.lorvelix.happy.profile.Ui;
import com.lorvelix.happy.test.SelectPicsTestActivity;
import com.lorvelix.happy.ui.fragment.NotificationMsgFragment;
import com.lorvelix.happy.ui.fragment.ProfileFragment;

import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A verified member invites a user from the user's profile page, and the user accepts or
 * declines in the notification list. Both screens are fragments nothing hosts and that need a
 * QDActivity, so they are added to one of the app's QDActivity screens.
 */
public class InviteTest extends AppTestCase {

    public static <F extends Fragment> F host(F fragment) {
        SelectPicsTestActivity host = Robolectric.buildActivity(SelectPicsTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectPicsTestActivity.class)).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Opens the profile of jid and taps its invite button; returns the button. */
    static View tapInvite(String jid) {
        ProfileFragment profile = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("jid", jid);
        profile.setArguments(args);
        View invite = host(profile).getView().findViewById(R.id.btn_invite);
        waitFor("invite offered", invite::isShown);
        tappable(invite).performClick();
        return invite;
    }

    /**
     * The invited user signs in and the server's invitation push (subtype 4011) is stored; then the
     * notification list is opened; returns its one invitation row.
     */
    RecyclerView invitation(String mobile) {
        signIn(mobile, "pw");
        waitFor("invitation pushed",
                () -> new NotifyMsgDAO().queryMsgListByMsgTypes(new int[]{100134011}, 0, 2).size() == 1);
        RecyclerView rows = host(new NotificationMsgFragment()).getView().findViewById(R.id.msg_recyclerview);
        waitFor("invitation listed", () -> rows.getChildCount() == 1);
        assertTrue(Ui.texts(rows.getChildAt(0)).contains("邀请你加入"));
        return rows;
    }

    /** Whether the (laid out) invitation row shows the view with this id. */
    static boolean shows(RecyclerView rows, int id) {
        ChatScreens.layout(rows);
        return rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(id).isShown();
    }

    @Test
    public void inviteThenAccept() {
        String me = createUser("13800008001", "pw");
        String friend = createUser("13800008002", "pw");
        int company = server.getCompanies().addCompany(me, "好公司");
        server.getCompanies().join(me, company, 0, true);
        signIn("13800008001", "pw");
        View invite = tapInvite(friend);
        tappable(waitDialog("介绍u8002到好公司").findViewById(R.id.btn_confirm)).performClick();
        waitDialog("已经通知了u8002");
        assertEquals(Set.of(company), server.getCompanies().getInvites(friend));
        assertFalse(invite.isShown());
        signOut();

        RecyclerView rows = invitation("13800008002");
        tappable(rows.getChildAt(0).findViewById(R.id.tv_agree)).performClick();
        waitFor("joined", () -> server.getCompanies().companyOf(friend) == company);
        waitFor("shown as accepted", () -> shows(rows, R.id.tv_agreed));
        assertTrue(server.getCompanies().getInvites(friend).isEmpty());
    }

    @Test
    public void unverifiedMemberCannotInviteAndAnInvitationIsDeclined() {
        String me = createUser("13800008003", "pw");
        String friend = createUser("13800008004", "pw");
        int company = server.getCompanies().addCompany(me, "新公司");
        server.getCompanies().join(me, company, 0, false);
        signIn("13800008003", "pw");
        tapInvite(friend);
        waitDialog("你的公司信息没有通过认证");
        assertTrue(server.getCompanies().getInvites(friend).isEmpty());
        signOut();

        server.getCompanies().join(me, company, 0, true);
        signIn("13800008003", "pw");
        tapInvite(friend);
        tappable(waitDialog("介绍u8004到新公司").findViewById(R.id.btn_confirm)).performClick();
        waitFor("invited", () -> !server.getCompanies().getInvites(friend).isEmpty());
        signOut();

        RecyclerView rows = invitation("13800008004");
        tappable(rows.getChildAt(0).findViewById(R.id.tv_ignore)).performClick();
        waitFor("shown as declined", () -> shows(rows, R.id.tv_ignored));
        assertTrue(server.getCompanies().getInvites(friend).isEmpty());
        assertEquals(0, server.getCompanies().companyOf(friend));
    }
}
