package com.lorvelix.happy.room;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.MainActivity;

import org.junit.Test;

public class DiscoveryTest extends RoomTestCase {

    /** The Discovery tab shows the ranks, the rooms and the other users from the server. */
    @Test
    public void discoveryShowsRanksRoomsAndUsers() {
        String other = createUser("13900005402", "pw5402");
        long room = server.getRooms().createRoom(other, "1");
        MainActivity main = signIn("13900005401", "pw5401");
        openDiscovery(main);
        RecyclerView list = main.findViewById(R.id.lv_rooms_users);
        waitFor("rooms and users", () -> list.getAdapter().getItemCount() == 3);
        String shown = rowTexts(list);
        assertTrue(shown, shown.contains("房间" + room) && shown.contains("u5402") && shown.contains("谁是卧底"));
        assertFalse(shown, shown.contains("u5401"));
    }
}
