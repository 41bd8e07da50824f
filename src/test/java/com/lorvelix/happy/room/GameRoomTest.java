package com.lorvelix.happy.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.network.http.data.result.RoomInfo;

import org.cocos2dx.javascript.Cocos2dBridge;
import org.junit.Test;

public class GameRoomTest extends RoomTestCase {

    /** The lobby lists the server's games; a tap opens a room of that game, the game's files are fetched and the room socket seats the user as observer. */
    @Test
    public void lobbyGameOpensARoom() {
        MainActivity main = signIn("13900005701", "pw5701");
        String jid = com.lorvelix.session.UserSession.getCurrentUser().jid;
        Intent intent = tapGame(main, "你画我猜");
        RoomInfo info = (RoomInfo) intent.getSerializableExtra("extra_room_info");
        assertEquals("2", info.game_id);
        GameRoomActivity room = openRoom(intent);
        assertTrue(Cocos2dBridge.getLoadedGame(), Cocos2dBridge.getLoadedGame().endsWith("2_1"));
        assertEquals(0, server.getRooms().getSeat(info.room_id, jid));
        assertTrue(texts(room), texts(room).contains(info.room_id + "临时房间"));
    }
}
