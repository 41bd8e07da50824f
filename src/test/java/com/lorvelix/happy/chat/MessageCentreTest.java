package com.lorvelix.happy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.happy.R;
import com.lorvelix.happy.company.InviteTest;
import com.lorvelix.happy.messages.presenter.MainMessagePresenter;
import com.lorvelix.happy.messages.presenter.NotifyListPresenter;
import com.lorvelix.happy.ui.fragment.MainMessageFragment;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.session.UserInfoCache;

import org.junit.Test;

/**
 * The message centre's tabs (MainMessageFragment), which no screen hosts: added to one of the
 * app's QDActivity screens, as its cast to QDActivity needs.
 */
public class MessageCentreTest extends ChatScreens {

    /** Chats pushed before and while the centre is open count on the chat tab; tapping the tab lists the conversation and clears the badge. */
    @Test
    public void chatBadgeThenChatTabListsTheConversation() {
        createPeer("13866661001", "peerpw");
        signIn("13866661002", "userpw");
        server.getIm().deliver(peerJid, me, 10001, TextCodec.encode("hello centre"), null);
        waitFor("chat stored unread", () -> MailBoxDAO.getUnreadCount() == 1);

        View centre = InviteTest.host(new MainMessageFragment()).getView();
        TextView badge = centre.findViewById(R.id.tv_chat_msg_number);
        waitFor("chat badge", () -> badge.isShown() && "1".equals(badge.getText().toString()));
        assertTrue(centre.findViewById(R.id.tv_auction).isSelected());
        server.getIm().deliver(peerJid, me, 10001, TextCodec.encode("and again"), null);
        waitFor("badge counts the push", () -> "2".equals(badge.getText().toString()));
        waitQuiet();

        tappable(centre.findViewById(R.id.tv_chat)).performClick();
        ViewPager pager = centre.findViewById(R.id.msg_viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(centre.findViewById(R.id.tv_chat).isSelected());
        assertFalse(centre.findViewById(R.id.tv_auction).isSelected());
        assertFalse(badge.isShown());
        waitFor("conversation listed", () -> {
            layout(centre);
            Fragment chats = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
            RecyclerView list = chats.getView() == null ? null : chats.getView().findViewById(R.id.msg_recyclerview);
            return list != null && list.getChildCount() == 1 && shows(list.getChildAt(0), "and again");
        });
    }

    /** An auction notice that names no sender is listed on the auction tab, the centre's first. */
    @Test
    public void auctionNoticeWithoutSenderIsListed() {
        signIn("13866661003", "userpw");
        server.getIm().deliver(UserInfoCache.SYSTEM_JID, me, 10013, new byte[0],
                TextCodec.encode("{\"messagesubtype\":\"3001\",\"content\":\"拍卖已结束\"}"));
        waitFor("auction notice stored", () -> new NotifyMsgDAO()
                .queryMsgListByMsgTypes(MainMessagePresenter.getMsgTypes(0), 0, 2).size() == 1);
        // Pushed to a list that has not read its first page, the notice is left to that read.
        new NotifyListPresenter(null, 0).onMessage(Message.obtain(null, 801, new NotifyMsgDAO()
                .queryMsgListByMsgTypes(MainMessagePresenter.getMsgTypes(0), 0, 1).get(0)));

        View centre = InviteTest.host(new MainMessageFragment()).getView();
        ViewPager pager = centre.findViewById(R.id.msg_viewpager);
        waitFor("auction notice listed", () -> {
            layout(centre);
            Fragment auctions = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
            RecyclerView list = auctions.getView() == null ? null : auctions.getView().findViewById(R.id.msg_recyclerview);
            return list != null && list.getChildCount() == 1 && shows(list.getChildAt(0), "拍卖已结束");
        });
    }
}
