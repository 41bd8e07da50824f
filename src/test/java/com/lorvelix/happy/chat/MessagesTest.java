package com.lorvelix.happy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import campus.protocol.messages.qd_message;

import com.lorvelix.db.dao.ChatBgDAO;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.happy.ImPeer;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.SettingActivity;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.util.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Delete and resend, the peer's chat background, special items, clearing. */
public class MessagesTest extends ChatScreens {

    private void fromPeer(int type, String body, String extra) {
        server.getIm().deliver(peerJid, UserSession.getCurrentUser().jid, type, TextCodec.encode(body),
                extra == null ? null : TextCodec.encode(extra));
    }

    private static void send(ChatActivity chat, String text) {
        type(chat, R.id.et_input, text);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        click(chat, R.id.tv_send);
    }

    @Test
    public void deleteAMessageAndResendAFailedOne() throws Exception {
        ChatActivity chat = openChat("13866660001", "13866660002");
        try (ImPeer peer = connectPeer()) {
            Inbox inbox = new Inbox(peer);
            send(chat, "first words");
            inbox.await("first", m -> TextCodec.decode(m.message_body).equals("first words"));
            tappable(message(chat, "first words")).performLongClick();
            chooseInDialog(0);
            assertFalse(shows(chat.findViewById(R.id.chat_recyclerview), "first words"));
            waitFor("row deleted, mailbox back to the last message",
                    () -> QdOneMsgDAO.queryMsgList(peerJid, 0, 20).size() == 1 && "hi".equals(MailBoxDAO.queryByMailIdType(peerJid, 0).body));

            ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            send(chat, "second words");
            waitFor("failed while offline", () -> MailBoxDAO.queryByMailIdType(peerJid, 0).stat == 2);
            shadowOf(cm).setActiveNetworkInfo(online);
            back(chat, main);
            ChatActivity again = openFromMessagesTab(main, "second words");
            View row = (View) message(again, "second words").getParent();
            while (row.findViewById(R.id.layout_fail) == null) {
                row = (View) row.getParent();
            }
            View failed = row.findViewById(R.id.layout_fail);
            assertTrue(failed.isShown());
            tappable(failed).performClick();
            inbox.await("resent", m -> TextCodec.decode(m.message_body).equals("second words"));
        }
    }

    /** Deleting the only message leaves its time row last; the next sent message still shows. */
    @Test
    public void sendAfterDeletingTheOnlyMessage() {
        ChatActivity chat = openChat("13866660041", "13866660042");
        tappable(message(chat, "hi")).performLongClick();
        chooseInDialog(0);
        assertFalse(shows(chat.findViewById(R.id.chat_recyclerview), "hi"));
        send(chat, "after the delete");
        waitShown(chat, "after the delete");
    }

    @Test
    public void peersChatBackgroundSavedAndShown() throws Exception {
        ChatActivity chat = openChat("13866660011", "13866660012");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String bg = peerJid + "/bg1";
        server.getStorage().store(peerJid, bg, "image/png", png.toByteArray());
        fromPeer(10013, "{\"userinfo1\":{\"jid\":\"" + peerJid + "\",\"bg\":\"" + bg + "\"},\"userinfo2\":{\"jid\":\""
                + UserSession.getCurrentUser().jid + "\"}}", "{\"messagesubtype\":\"26\"}");
        waitFor("background shown", () -> chat.findViewById(R.id.bg_mask).isShown()
                && ((ImageView) chat.findViewById(R.id.bg_view)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(bg, ChatBgDAO.queryByMailIdType(peerJid, 0).chat_bg);
    }

    @Test
    public void roomInviteOpensTheRoomAndGoodsNoticeItsPage() {
        ChatActivity chat = openChat("13866660021", "13866660022");
        fromPeer(10013, "{\"roomid\":\"321\"}", "{\"messagesubtype\":\"1004\"}");
        tappable(message(chat, "我在321房间")).performClick();
        Intent room = nextIntent();
        assertEquals(GameRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("321", room.getStringExtra("extra_room_id"));

        back(chat, main);
        fromPeer(10013, "", "{\"messagesubtype\":\"2006\",\"content\":\"商品已售出\",\"urlkey\":\"查看\",\"url\":\"http://127.0.0.1/goods/9\"}");
        ChatActivity notices = openFromMessagesTab(main, "商品已售出");
        tappable(message(notices, "商品已售出查看")).performClick();
        Intent page = nextIntent();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/goods/9", page.getStringExtra("url"));
    }

    @Test
    public void clearHistoryAndCache() throws Exception {
        ChatActivity chat = openChat("13866660031", "13866660032");
        back(chat, main);
        click(main, R.id.tab_mine);
        click(main, R.id.view_set);
        SettingActivity settings = next(SettingActivity.class);
        click(settings, R.id.view_clear_history);
        chooseInDialog(0);
        assertTrue(QdOneMsgDAO.queryMsgList(peerJid, 0, 20).isEmpty());
        assertTrue(MailBoxDAO.queryAll().isEmpty());
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        File cached = new File(StorageUtils.getCachePath(), "cached.jpg");
        assertTrue(cached.createNewFile());
        click(settings, R.id.view_clear_cache);
        chooseInDialog(0);
        assertTrue(org.robolectric.shadows.ShadowToast.shownToastCount() > toasts && toastSays("已清空"));
        assertFalse("the cached file is gone", cached.exists());
    }
}
