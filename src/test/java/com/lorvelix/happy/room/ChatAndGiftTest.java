package com.lorvelix.happy.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.session.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChatAndGiftTest extends RoomTestCase {

    /** A text typed in the room's input goes through the room socket and comes back from the room to the game's chat and the room screen, as does another member's. */
    @Test
    public void roomTextChat() throws Exception {
        String other = createUser("13900006102", "pw6102");
        long[] room = new long[1];
        MainActivity main = signInPrepared("13900006101", "pw6101", me -> room[0] = server.getRooms().createRoom(me, "1"));
        GameRoomActivity screen = openRoom(roomFromEntry(main, room[0]));
        click(screen, R.id.btn_chat);
        Dialog input = ShadowDialog.getLatestDialog();
        waitFor("input", () -> input.findViewById(R.id.et_input) != null && input.findViewById(R.id.iv_send).isShown());
        ((EditText) input.findViewById(R.id.et_input)).setText("大家好");
        tappable(input.findViewById(R.id.iv_send)).performClick();

        String echoed = gameMessage("dispatch_room_message");
        assertTrue(echoed, echoed.contains("大家好") && echoed.contains("u6101"));
        waitFor("own message on the room screen", () -> texts(screen).contains("大家好"));
        server.getRooms().addMember(room[0], other);
        server.getRooms().say(room[0], other, "欢迎");
        waitFor("the other's message on the room screen", () -> texts(screen).contains("欢迎"));
    }

    /** A gift with no gold is refused with the server's reason; with gold the server charges and the room is told. */
    @Test
    public void giftChargesGold() throws Exception {
        String other = createUser("13900006202", "pw6202");
        long[] room = new long[1];
        MainActivity main = signInPrepared("13900006201", "pw6201", me -> room[0] = server.getRooms().createRoom(me, "1"));
        String me = UserSession.getCurrentUser().jid;
        GameRoomActivity screen = openRoom(roomFromEntry(main, room[0]));
        server.getRooms().addMember(room[0], other);
        waitFor("the other user", () -> texts(screen).contains("u6202") || ((android.view.ViewGroup) screen.findViewById(R.id.view_gamers)).getChildCount() > 2);
        click(screen, R.id.btn_gift);
        Dialog gift = ShadowDialog.getLatestDialog();
        waitFor("gifts", () -> ((android.widget.GridView) gift.findViewById(R.id.grid_view)).getAdapter().getCount() == 3);
        assertTrue(texts(gift.getWindow().getDecorView()).contains("u6202"));
        ((EditText) gift.findViewById(R.id.et_flower_number)).setText("2");
        tappable(gift.findViewById(R.id.btn_confirm)).performClick();
        waitFor("refusal", () -> dialogTexts().contains("不足，请充值"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(0, server.getRoses(other));

        server.setGold(me, 100);
        tappable(gift.findViewById(R.id.btn_confirm)).performClick();
        waitFor("charged", () -> server.getGold(me) == 80);
        assertEquals(2, server.getRoses(other));
        assertTrue(gameMessage("送给 u6202 2 玫瑰").contains("dispatch_room_message"));
    }
}
