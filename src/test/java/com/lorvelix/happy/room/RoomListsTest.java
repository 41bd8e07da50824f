package com.lorvelix.happy.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GameRoomListActivity;
import com.lorvelix.happy.ui.fragment.RoomListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The two room lists nothing opens: GameRoomListActivity by an explicit intent to its manifest
 * entry, RoomListFragment added to a plain FragmentActivity. Neither's code asks the server for
 * rooms, so both stay empty while the signed-in user follows a room on the server.
 */
public class RoomListsTest extends AppTestCase {

    static GameRoomListActivity open(Intent intent) {
        return Robolectric.buildActivity(GameRoomListActivity.class, intent).setup().get();
    }

    /** Signs a user in who follows a room another user owns on the server. */
    void signInFollowing(String mobile, String ownerMobile) {
        String owner = createUser(ownerMobile, "pw");
        signIn(mobile, "pw");
        server.getRooms().follow(server.getRooms().createRoom(owner, "1"), me);
    }

    @Test
    public void roomListScreenTitlesByKindAndGoesBack() {
        signInFollowing("13800009201", "13800009203");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameRoomListActivity.class);
        GameRoomListActivity recent = open(intent);
        assertTrue(textOf(recent.getWindow().getDecorView()).contains("最近进入的包间"));
        GameRoomListActivity followed = open(new Intent(intent).putExtra("extra_type", true));
        assertTrue(textOf(followed.getWindow().getDecorView()).contains("我关注的房间"));
        assertEquals(0, ((RecyclerView) followed.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        click(followed, R.id.iv_left);
        assertTrue(followed.isFinishing());
    }

    @Test
    public void roomListFragmentShowsAnEmptyList() {
        signInFollowing("13800009202", "13800009204");
        RoomListFragment rooms = new RoomListFragment();
        Bundle args = new Bundle();
        args.putString("extra_jid", me);
        rooms.setArguments(args);
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, rooms).commitNow();
        ListView list = rooms.getView().findViewById(R.id.lv_rooms);
        assertTrue(list.isShown());
        assertNull(list.getAdapter());
    }
}
