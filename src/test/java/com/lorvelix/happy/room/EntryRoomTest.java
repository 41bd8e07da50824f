package com.lorvelix.happy.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.EntryGameRoomActivity;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.urls.UrlConfig;

import org.junit.Test;

public class EntryRoomTest extends RoomTestCase {

    /** "进入房间" lists the own, followed and recent rooms; an unknown number is refused, a known one opens its room. */
    @Test
    public void ownFollowedRecentAndByNumber() {
        String other = createUser("13900005802", "pw5802");
        long followed = server.getRooms().createRoom(other, "1");
        long recent = server.getRooms().createRoom(createUser("13900005803", "pw5803"), "2");
        long[] own = new long[1];
        MainActivity main = signInPrepared("13900005801", "pw5801", me -> {
            own[0] = server.getRooms().createRoom(me, "1");
            server.getRooms().follow(followed, me);
            server.getRooms().visited(me, recent);
        });
        click(main, R.id.right_container);
        EntryGameRoomActivity entry = next(EntryGameRoomActivity.class);
        RecyclerView list = entry.findViewById(R.id.recyclerview);
        waitFor("three sections", () -> rowTexts(list).contains(recent + " 房"));
        String shown = rowTexts(list);
        assertTrue(shown, shown.contains(own[0] + " 房") && shown.contains(followed + " 房"));

        click(entry, R.id.tv_right);
        assertTrue(dialogTexts(), dialogTexts().contains("每个人只能有一个包间哦"));

        type(entry, R.id.edit_search_room, "99999");
        click(entry, R.id.tv_search_room);
        waitFor("not found", () -> dialogTexts().contains("找不到99999房间，请重试"));
        type(entry, R.id.edit_search_room, String.valueOf(followed));
        click(entry, R.id.tv_search_room);
        assertEquals(String.valueOf(followed), nextIntent(GameRoomActivity.class).getStringExtra("extra_room_id"));
    }

    /** Without a room "买房间" opens the room shop page; an empty number is asked for. */
    @Test
    public void buyRoomPageAndEmptyNumber() {
        MainActivity main = signIn("13900005811", "pw5811");
        click(main, R.id.right_container);
        EntryGameRoomActivity entry = next(EntryGameRoomActivity.class);
        click(entry, R.id.tv_search_room);
        assertTrue(dialogTexts(), dialogTexts().contains("请输入房间号"));
        click(entry, R.id.tv_right);
        assertEquals(UrlConfig.getRoomBuyUrl(), nextIntent(WebViewActivity.class).getStringExtra("url"));
    }
}
