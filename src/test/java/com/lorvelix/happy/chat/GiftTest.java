package com.lorvelix.happy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import campus.protocol.messages.qd_message;

import com.lorvelix.happy.ImPeer;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.SendGiftActivity;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.session.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A paid gift, refused without gold, then charged and delivered. */
public class GiftTest extends ChatScreens {

    private SendGiftActivity pickGift(ChatActivity chat, String number) {
        click(chat, R.id.iv_gift);
        SendGiftActivity gifts = next(SendGiftActivity.class);
        waitFor("gift list from the server", () -> shows(gifts.findViewById(R.id.recyclerview), "玫瑰"));
        type(gifts, R.id.et_input, number);
        click(gifts, R.id.tv_right);
        returnResult(gifts, chat);
        return gifts;
    }

    @Test
    public void giftRefusedWithoutGoldThenCharged() throws Exception {
        ChatActivity chat = openChat("13833330001", "13833330002");
        String me = UserSession.getCurrentUser().jid;
        try (ImPeer peer = connectPeer()) {
            Inbox inbox = new Inbox(peer);
            pickGift(chat, "2");
            waitFor("top-up dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(shows(dialog.findViewById(R.id.tv_content), "不足，请充值"));
            tappable(dialog.findViewById(R.id.ok)).performClick();
            assertEquals(0, server.getGold(me));

            server.setGold(me, 100);
            pickGift(chat, "2");
            qd_message gift = inbox.await("gift message", m -> m.message_type == 10013);
            assertTrue(TextCodec.decode(gift.message_extra).contains("1001"));
            assertTrue(TextCodec.decode(gift.message_body).contains("玫瑰"));
            assertEquals(80, server.getGold(me));
            waitShown(chat, "玫瑰");
        }
    }
}
