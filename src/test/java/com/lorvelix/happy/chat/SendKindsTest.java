package com.lorvelix.happy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import campus.protocol.messages.qd_message;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.happy.ImPeer;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.WareFinalActivity;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.util.AudioRecorderManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** A voice message held and released, a goods card from a goods page; the send rules. */
public class SendKindsTest extends ChatScreens {

    /** Holds the voice button for ms of real time, then lets go. */
    public static void holdToTalk(Activity chat, long ms) throws InterruptedException {
        holdToTalk(chat, ms, null);
    }

    /** As above; beforeRelease, when given, runs just before the button is let go. */
    static void holdToTalk(Activity chat, long ms, Runnable beforeRelease) throws InterruptedException {
        click(chat, R.id.iv_take_voice);
        View button = chat.findViewById(R.id.btn_voice);
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (beforeRelease != null) {
            beforeRelease.run();
            ShadowLooper.idleMainLooper();
        }
        long up = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void voiceMessageDelivered() throws Exception {
        ChatActivity chat = openChat("13877770001", "13877770002");
        try (ImPeer peer = connectPeer()) {
            Inbox inbox = new Inbox(peer);
            holdToTalk(chat, 2300);
            inbox.await("voice message", m -> m.message_type == 10003);
            assertTrue(QdOneMsgDAO.queryMsgList(peerJid, 0, 20).stream().anyMatch(m -> m.msgtype == 10003 && m.stat == 1));
        }
    }

    @Test
    public void voiceCutAtTheOneMinuteCapIsSentOnce() throws Exception {
        ChatActivity chat = openChat("13877770031", "13877770032");
        try (ImPeer peer = connectPeer()) {
            Inbox inbox = new Inbox(peer);
            // The recorder reports its 60 s cap while the button is still held.
            holdToTalk(chat, 2300, () -> {
                MediaRecorder recorder = AudioRecorderManager.getRecorder();
                shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
            });
            inbox.await("voice message", m -> m.message_type == 10003);
            waitQuiet();
            assertEquals(1, QdOneMsgDAO.queryMsgList(peerJid, 0, 20).stream().filter(m -> m.msgtype == 10003).count());
        }
    }

    @Test
    public void goodsCardSentFromAGoodsPage() throws Exception {
        openChat("13877770011", "13877770012");
        WareInfo ware = new WareInfo();
        ware.goods_id = "g77";
        ware.jid = peerJid;
        ware.title = "旧吉他";
        ware.intro = "九成新";
        ware.set_start_price = 30;
        ware.userinfo = new UserInfo();
        ware.userinfo.jid = peerJid;
        ware.userinfo.nickname = "seller";
        // What the goods page's chat button does.
        ChatActivity.startWithGoods(main, ware, ware.userinfo);
        ChatActivity chat = next(ChatActivity.class);
        assertTrue(shows(chat.findViewById(R.id.goods_view), "旧吉他 九成新"));
        try (ImPeer peer = connectPeer()) {
            Inbox inbox = new Inbox(peer);
            type(chat, R.id.et_input, "还在吗");
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            click(chat, R.id.tv_send);
            qd_message card = inbox.await("goods card", m -> m.message_type == 10013);
            assertTrue(TextCodec.decode(card.message_body).contains("g77"));
            inbox.await("text after the card", m -> TextCodec.decode(m.message_body).equals("还在吗"));
            waitFor("goods bar closed once sent", () -> !chat.findViewById(R.id.goods_view).isShown());
            View cardView = chat.findViewById(R.id.chat_recyclerview).findViewById(R.id.goods_layout);
            tappable(cardView).performClick();
            Intent page = nextIntent();
            assertEquals(WareFinalActivity.class.getName(), page.getComponent().getClassName());
        }
    }

    @Test
    public void emptyTextAndTooShortVoiceAreNotSent() throws Exception {
        ChatActivity chat = openChat("13877770021", "13877770022");
        tappable(chat.findViewById(R.id.tv_send)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(toastSays("不允许发送空消息"));
        holdToTalk(chat, 0);
        assertTrue(toastSays("录音长度太短"));
        assertEquals(1, QdOneMsgDAO.queryMsgList(peerJid, 0, 20).size());
        assertFalse(shows(chat.findViewById(R.id.chat_recyclerview), "[语音]"));
    }
}
