package com.lorvelix.happy.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.BroadcastListActivity;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.activity.RoomListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NearbyAndBroadcastTest extends RoomTestCase {

    /** After a location fix the nearby users show and "附近房间" lists the rooms near the user. */
    @Test
    public void nearbyRoomsAfterALocationFix() {
        System.setProperty("location.latitude", "31.2300");
        System.setProperty("location.longitude", "121.4700");
        System.setProperty("location.city", "上海市");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        String near = createUser("13900005502", "pw5502");
        String far = createUser("13900005503", "pw5503");
        String town = createUser("13900005504", "pw5504");
        long nearRoom = server.getRooms().createRoom(near, "1");
        long farRoom = server.getRooms().createRoom(far, "2");
        long townRoom = server.getRooms().createRoom(town, "1");
        server.getRooms().setRoomPosition(nearRoom, 31.2310, 121.4710);
        server.getRooms().setRoomPosition(farRoom, 39.9, 116.4);
        server.getRooms().setRoomPosition(townRoom, 31.2600, 121.4700);
        server.getRooms().setUserPosition(near, 31.2310, 121.4710);
        MainActivity main = signIn("13900005501", "pw5501");
        openDiscovery(main);
        ViewGroup neighbours = main.findViewById(R.id.v_neighbour_container);
        waitFor("nearby users", () -> neighbours.getChildCount() == 1);

        click(main, R.id.v_neighbor_rooms);
        RoomListActivity rooms = next(RoomListActivity.class);
        ListView list = rooms.findViewById(R.id.list_view);
        waitFor("nearby rooms", () -> list.getAdapter().getCount() == 2);
        String row = texts(list.getAdapter().getView(0, null, list));
        // the room is 146.3 m from the user on the great circle
        assertTrue(row, row.contains("房间" + nearRoom) && row.contains("146m"));
        // 3335.8 m away: shown in kilometres
        String townRow = texts(list.getAdapter().getView(1, null, list));
        assertTrue(townRow, townRow.contains("房间" + townRoom) && townRow.contains("3.3km"));
        clickRow(list, 0);
        assertEquals(String.valueOf(nearRoom), nextIntent(GameRoomActivity.class).getStringExtra("extra_room_id"));
    }

    /** "更多" lists the others' broadcasts (not the user's own); a row opens the sender's profile. */
    @Test
    public void broadcastListShowsOthersBroadcasts() {
        String other = createUser("13900005602", "pw5602");
        MainActivity main = signInPrepared("13900005601", "pw5601", me -> {
            server.getRooms().addBroadcast(other, "快来玩");
            server.getRooms().addBroadcast(me, "我自己");
        });
        openDiscovery(main);
        waitFor("header", () -> main.findViewById(R.id.ll_more) != null);
        click(main, R.id.ll_more);
        BroadcastListActivity screen = next(BroadcastListActivity.class);
        ListView list = screen.findViewById(R.id.list_view);
        waitFor("broadcasts", () -> list.getAdapter().getCount() == 1);
        String row = texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("快来玩") && row.contains("u5602"));
        assertFalse(row.contains("我自己"));
        clickRow(list, 0);
        nextIntent(ProfileActivity.class);
    }
}
