package com.lorvelix.happy.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class SwitchGameTest extends RoomTestCase {

    /** The owner switches the room's game; the room takes it and the room screen asks to be opened again with it. */
    @Test
    public void ownerSwitchesTheGame() {
        long[] room = new long[1];
        MainActivity main = signInPrepared("13900006501", "pw6501", me -> room[0] = server.getRooms().createRoom(me, "1"));
        GameRoomActivity screen = openRoom(roomFromEntry(main, room[0]));
        click(screen, R.id.btn_follow);
        Dialog games = ShadowDialog.getLatestDialog();
        GridView grid = games.findViewById(R.id.grid_view);
        tappable(grid).performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertTrue(dialogTexts(), dialogTexts().contains("确定要切换你画我猜吗？"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "切换");
        waitFor("the room's new game", () -> "2".equals(server.getRooms().getRoomGame(room[0])));
        waitFor("restart asked", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "restar_game".equals(i.getAction())));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "restar_game".equals(i.getAction())).findFirst().get();
        assertEquals(room[0], restart.getLongExtra("room_id", 0));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
