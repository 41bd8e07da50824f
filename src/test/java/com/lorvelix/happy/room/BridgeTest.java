package com.lorvelix.happy.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.WebViewActivity;

import org.cocos2dx.javascript.Cocos2dBridge;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BridgeTest extends RoomTestCase {

    /** The game asks for the friends it can call and calls one, a player's record, who is a friend, and relays a room server message. */
    @Test
    public void friendsRecordAndRelay() {
        String friend = createUser("13900006702", "pw6702");
        String stranger = createUser("13900006703", "pw6703");
        server.getRooms().recordPlay(friend, 5, 1, 1);
        server.getRooms().recordPlay(friend, 5, 2, 2);
        long[] room = new long[1];
        openRoom(roomFromEntry(signInPrepared("13900006701", "pw6701", me -> {
            room[0] = server.getRooms().createRoom(me, "1");
            server.getFriends().makeFriends(me, friend);
        }), room[0]));

        game("{\"action\":\"cocos_get_call_friend_list\"}");
        String list = gameMessage("app_get_call_list");
        assertTrue(list, list.contains(friend) && list.contains("\"is_success\":1") && !list.contains(stranger));
        game("{\"action\":\"cocos_call_people\",\"jid\":\"" + friend + "\"}");
        waitFor("the invite in the chat", () -> !QdOneMsgDAO.queryMsgList(friend, 0, 20).isEmpty());
        assertTrue(QdOneMsgDAO.queryMsgList(friend, 0, 20).get(0).content.contains(String.valueOf(room[0])));

        game("{\"action\":\"cocos_get_person_info\",\"jid\":\"" + friend + "\",\"type\":\"5\"}");
        String record = gameMessage("app_person_Info");
        assertTrue(record, record.contains("\"play_count\":\"2\"") && record.contains("\"win_rate\":\"50%\"")
                && record.contains("\"escape_rate\":\"50%\"") && record.contains("\"is_success\":1"));
        game("{\"action\":\"cocos_get_person_info\",\"jid\":\"nobody\",\"type\":\"5\"}");
        assertTrue(gameMessage("app_person_Info").contains("\"is_success\":0"));

        game("{\"action\":\"cocos_get_is_friend\",\"jid\":\"" + friend + "\"}");
        assertTrue(gameMessage("app_send_is_friend").contains("\"is_success\":1"));
        game("{\"action\":\"cocos_get_is_friend\",\"jid\":\"" + stranger + "\"}");
        assertTrue(gameMessage("app_send_is_friend").contains("\"is_success\":0"));

        game("{\"action\":\"cocos_web_socket\",\"content\":\"{\\\"action\\\":\\\"client_room_seats_visitors\\\"}\"}");
        String relayed = gameMessage("server_room_seats_visitors");
        assertTrue(relayed, relayed.contains("app_web_socket"));
    }

    /** Sharing (no WeChat here), tips, the chat's visibility, the rules page, a finished game and the game's exit. */
    @Test
    public void shareTipsRulesAndExit() {
        GameRoomActivity screen = openRoom(tapGame(signIn("13900006711", "pw6711"), "你画我猜"));

        game("{\"action\":\"cocos_get_share_install_state\",\"type\":\"we_chat\"}");
        assertTrue(gameMessage("app_share_install_state").contains("\"install\":0"));
        game("{\"action\":\"cocos_share_room\",\"type\":\"we_chat\",\"title\":\"来玩\",\"is_clip\":0}");
        waitFor("the refusal", () -> toastText().contains("请安装微信"));
        game("{\"action\":\"cocos_share_image\",\"path\":\"\"}");
        game("{\"action\":\"cocos_share_image\",\"path\":\"shot.png\"}");
        waitFor("the image shared", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "share".equals(i.getAction())).map(i -> i.getStringExtra("path")).toList().equals(java.util.List.of("shot.png")));

        game("{\"action\":\"cocos_show_tips\",\"icon\":1,\"text\":\"轮到你了\"}");
        waitFor("the tip", () -> toastText().contains("轮到你了"));

        View chat = screen.findViewById(R.id.bottom_chat_layout);
        game("{\"action\":\"cocos_display_chat\",\"visible\":0}");
        waitFor("chat hidden", () -> !chat.isShown());
        game("{\"action\":\"cocos_display_chat\",\"visible\":1}");
        waitFor("chat shown", chat::isShown);

        game("{\"action\":\"cocos_jump_rule\"}");
        assertEquals("你画我猜", nextIntent(WebViewActivity.class).getStringExtra("url"));

        UserSession.getUserInfo().isPlayer = 1;
        game("{\"action\":\"cocos_game_complete\"}");
        waitFor("back in the room", () -> UserSession.getUserInfo().isPlayer == 0);
        assertTrue(screen.findViewById(R.id.view_room).isShown());

        game("{\"action\":\"cocos_exit\"}");
        waitFor("closed", screen::isFinishing);
        assertFalse(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static void game(String json) {
        Cocos2dBridge.handleAction(json);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
