package com.lorvelix.happy.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorvelix.happy.ImPeer;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.EditRoomPermissionActivity;
import com.lorvelix.happy.ui.activity.EditRoomSpeechActivity;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.WebViewActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class RoomCardTest extends RoomTestCase {

    /** The owner's room card: its fans, the password (none typed: no saving), the declaration. */
    @Test
    public void ownerEditsTheRoom() {
        String fan = createUser("13900006402", "pw6402");
        long[] room = new long[1];
        MainActivity main = signInPrepared("13900006401", "pw6401", me -> {
            room[0] = server.getRooms().createRoom(me, "1");
            server.getRooms().follow(room[0], fan);
        });
        GameRoomActivity screen = openRoom(roomFromEntry(main, room[0]));
        click(screen, R.id.btn_room);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts(), dialogTexts().contains("VIP包间") && dialogTexts().contains("允许快速进入"));

        tappable(card.findViewById(R.id.view_fans)).performClick();
        Dialog fans = ShadowDialog.getLatestDialog();
        waitFor("the fan", () -> rowTexts(fans.findViewById(R.id.recyclerview)).contains("u6402"));
        fans.onBackPressed();

        tappable(card.findViewById(R.id.view_permission)).performClick();
        EditRoomPermissionActivity permission = next(EditRoomPermissionActivity.class);
        click(permission, R.id.view_password);
        assertFalse(permission.findViewById(R.id.tv_right).isEnabled());
        type(permission, R.id.et_password, "6464");
        click(permission, R.id.tv_right);
        waitFor("saved", permission::isFinishing);
        assertEquals("1", server.getRooms().getRoomField(room[0], "enter_priv"));
        assertEquals("6464", server.getRooms().getRoomField(room[0], "pwd"));
        returnResult(screen, permission);
        assertTrue(texts(card.getWindow().getDecorView()).contains("凭密码进入"));

        tappable(card.findViewById(R.id.view_des)).performClick();
        EditRoomSpeechActivity speech = next(EditRoomSpeechActivity.class);
        type(speech, R.id.et_single, "欢迎来玩");
        click(speech, R.id.tv_right);
        waitFor("saved", speech::isFinishing);
        assertEquals("欢迎来玩", server.getRooms().getRoomField(room[0], "declaration"));
        returnResult(screen, speech);
        assertTrue(texts(card.getWindow().getDecorView()).contains("欢迎来玩"));
    }

    /** A visitor's room card: follow, the game's rules page, report, invite a friend over the IM socket, quit. */
    @Test
    public void visitorFollowsReportsInvitesAndQuits() throws Exception {
        String owner = createUser("13900006412", "pw6412");
        String friend = createUser("13900006413", "pw6413");
        long room = server.getRooms().createRoom(owner, "1");
        String token = tokenOf("13900006413", "pw6413");
        try (ImPeer peer = new ImPeer(server.getImPort(), friend, token)) {
            MainActivity main = signInPrepared("13900006411", "pw6411", me -> {
                server.getRooms().visited(me, room);
                server.getFriends().makeFriends(me, friend);
            });
            String me = UserSession.getCurrentUser().jid;
            GameRoomActivity screen = openRoom(roomFromEntry(main, room));
            click(screen, R.id.btn_room);
            Dialog card = ShadowDialog.getLatestDialog();
            clickText(card.getWindow().getDecorView(), "关注包间");
            waitFor("following", () -> server.getRooms().isFollowing(room, me));

            tappable(card.findViewById(R.id.btn_rule)).performClick();
            assertEquals("谁是卧底", nextIntent(WebViewActivity.class).getStringExtra("url"));

            tappable(card.findViewById(R.id.btn_report)).performClick();
            clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog), 0);
            waitFor("the report", () -> !server.getFriends().getReports().isEmpty());
            JsonObject report = server.getFriends().getReports().get(0);
            assertEquals(owner, report.get("jid").getAsString());
            assertEquals("9", report.get("type").getAsString());

            tappable(card.findViewById(R.id.btn_invite)).performClick();
            RecyclerView friends = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
            waitFor("the friend", () -> rowTexts(friends).contains("u6413"));
            tappable(friends.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_invoke)).performClick();
            waitFor("the invite in the chat", () -> !com.lorvelix.db.dao.QdOneMsgDAO.queryMsgList(friend, 0, 20).isEmpty());
            String body = peer.awaitMessages().get(0).message_body.utf8();
            assertTrue(body, body.contains("\"roomid\":\"" + room + "\""));

            tappable(card.findViewById(R.id.btn_quit)).performClick();
            waitFor("left", () -> server.getRooms().getSeat(room, me) == -1);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        }
    }

    /** Hands the result of an editor the room screen started back to it, as the system does. */
    private static void returnResult(GameRoomActivity screen, Activity editor) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
