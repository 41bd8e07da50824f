package com.lorvelix.happy.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.session.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class SeatsTest extends RoomTestCase {

    /** The owner sits down, observes, sits again and starts the game, each through the room socket. */
    @Test
    public void ownerSitsObservesAndStarts() {
        server.getRooms().addGame("3", "单人游戏", 1, "1.0.0");
        long[] room = new long[1];
        MainActivity main = signInPrepared("13900006001", "pw6001", me -> room[0] = server.getRooms().createRoom(me, "3"));
        String me = UserSession.getCurrentUser().jid;
        GameRoomActivity screen = openRoom(roomFromEntry(main, room[0]));
        click(screen, R.id.tv_join);
        waitFor("seated", () -> server.getRooms().getSeat(room[0], me) == 1 && screen.findViewById(R.id.iv_start).isShown());
        click(screen, R.id.tv_observe);
        waitFor("observing", () -> server.getRooms().getSeat(room[0], me) == 0 && screen.findViewById(R.id.tv_join).isShown());
        click(screen, R.id.tv_join);
        waitFor("seated again", () -> screen.findViewById(R.id.iv_start).isShown());
        click(screen, R.id.iv_start);
        waitFor("game started", () -> server.getRooms().getGameStat(room[0]) == 1);
        assertTrue(gameMessage("app_game_info").contains("\"is_player\":1"));
    }

    /** A player readies in a temporary room, then quits: the seat is left and the room's process ends. */
    @Test
    public void playerReadiesAndQuits() {
        MainActivity main = signIn("13900006011", "pw6011");
        String me = UserSession.getCurrentUser().jid;
        android.content.Intent intent = tapGame(main, "你画我猜");
        long room = ((com.lorvelix.network.http.data.result.RoomInfo) intent.getSerializableExtra("extra_room_info")).room_id;
        GameRoomActivity screen = openRoom(intent);
        click(screen, R.id.tv_join);
        waitFor("prepare on", () -> screen.findViewById(R.id.iv_prepare).isEnabled() && screen.findViewById(R.id.tv_quit).isShown());
        click(screen, R.id.iv_prepare);
        waitFor("ready", () -> server.getRooms().isReady(room, me));
        assertFalse(screen.findViewById(R.id.iv_prepare).isEnabled());
        assertEquals(0, server.getRooms().getGameStat(room));
        click(screen, R.id.tv_quit);
        waitFor("left", () -> server.getRooms().getSeat(room, me) == -1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The owner's start is refused while fewer than the game's minimum sit. */
    @Test
    public void startNeedsTheGamesMinimum() {
        long[] room = new long[1];
        MainActivity main = signInPrepared("13900006021", "pw6021", me -> room[0] = server.getRooms().createRoom(me, "1"));
        GameRoomActivity screen = openRoom(roomFromEntry(main, room[0]));
        click(screen, R.id.tv_join);
        waitFor("seated", () -> screen.findViewById(R.id.iv_start).isShown());
        click(screen, R.id.iv_start);
        assertTrue(toastText(), toastText().contains("不满足当前游戏的最小人数"));
        assertEquals(0, server.getRooms().getGameStat(room[0]));
    }
}
