package com.lorvelix.happy.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.dialog.UserCardDialog;
import com.lorvelix.session.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class UserCardTest extends RoomTestCase {

    /** The owner opens a member's card from the member list: @, add friend, profile, and a free kick. */
    @Test
    public void ownerUsesAMembersCard() throws Exception {
        String other = createUser("13900006302", "pw6302");
        long[] room = new long[1];
        MainActivity main = signInPrepared("13900006301", "pw6301", me -> room[0] = server.getRooms().createRoom(me, "1"));
        String me = UserSession.getCurrentUser().jid;
        GameRoomActivity screen = openRoom(roomFromEntry(main, room[0]));
        server.getRooms().addMember(room[0], other);

        tappable(openCard(screen, "u6302").findViewById(R.id.btn_at)).performClick();
        waitFor("the @ in the input", () -> dialogTexts().contains("@u6302"));

        tappable(openCard(screen, "u6302").findViewById(R.id.btn_friend)).performClick();
        waitFor("friends", () -> server.getFriends().areFriends(me, other));

        tappable(openCard(screen, "u6302").findViewById(R.id.btn_profile)).performClick();
        assertEquals(other, nextIntent(ProfileActivity.class).getStringExtra("jid"));

        tappable(openCard(screen, "u6302").findViewById(R.id.v_tiren)).performClick();
        waitFor("kicked", () -> server.getRooms().getSeat(room[0], other) == -1);
        assertEquals(0, server.getGold(me));
    }

    /**
     * A member who is not the owner kicks only with a higher VIP level and enough gold; the
     * server charges the cost it names, and refuses when the gold is gone since the sign-in.
     */
    @Test
    public void paidKickRules() throws Exception {
        String owner = createUser("13900006312", "pw6312");
        String peer = createUser("13900006313", "pw6313");
        String target = createUser("13900006314", "pw6314");
        long room = server.getRooms().createRoom(owner, "1");
        server.setVip(peer, 1);
        MainActivity main = signInPrepared("13900006311", "pw6311", me -> {
            server.setVip(me, 1);
            server.setGold(me, 500);
            server.getRooms().follow(room, me);
        });
        String me = UserSession.getCurrentUser().jid;
        GameRoomActivity screen = openRoom(roomFromEntry(main, room));
        server.getRooms().addMember(room, peer);
        server.getRooms().addMember(room, target);

        // the owner can't be kicked
        click(screen, R.id.iv_creator_avatar);
        UserCardDialog ownerCard = (UserCardDialog) ShadowDialog.getLatestDialog();
        waitFor("the owner's card", () -> "u6312".contentEquals(((TextView) ownerCard.findViewById(R.id.tv_user_name)).getText()));
        tappable(ownerCard.findViewById(R.id.v_tiren)).performClick();
        assertTrue(dialogTexts(), dialogTexts().contains("对方是房主，不能被踢"));

        // nor a member of the same VIP level
        tappable(openCard(screen, "u6313").findViewById(R.id.v_tiren)).performClick();
        assertTrue(dialogTexts(), dialogTexts().contains("对方会员等级比你高，不能踢人"));

        // a lower one for the server's cost, which the server refuses once the gold is short
        server.setGold(me, 50);
        tappable(openCard(screen, "u6314").findViewById(R.id.v_tiren)).performClick();
        assertTrue(dialogTexts(), dialogTexts().contains("需要花费100金币"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "踢了他");
        waitFor("the refusal", () -> toastText().contains("踢人失败"));
        assertEquals(0, server.getRooms().getSeat(room, target));

        server.setGold(me, 500);
        tappable(openCard(screen, "u6314").findViewById(R.id.v_tiren)).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "踢了他");
        waitFor("kicked", () -> server.getRooms().getSeat(room, target) == -1);
        assertEquals(400, server.getGold(me));
    }

    /** From the member list, the card of the member named name, once it shows their profile. */
    private static UserCardDialog openCard(GameRoomActivity screen, String name) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing()) {
                shown.onBackPressed();
            }
        }
        ShadowLooper.idleMainLooper();
        click(screen, R.id.view_gamers);
        Dialog list = ShadowDialog.getLatestDialog();
        GridView grid = list.findViewById(R.id.grid_view);
        waitFor("members", () -> texts(list.getWindow().getDecorView()).contains(name));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (texts(grid.getAdapter().getView(i, null, grid)).contains(name)) {
                tappable(grid).performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        UserCardDialog card = (UserCardDialog) ShadowDialog.getLatestDialog();
        waitFor("the card of " + name, () -> name.contentEquals(((TextView) card.findViewById(R.id.tv_user_name)).getText()));
        return card;
    }
}
