package com.lorvelix.happy.friends;

import static com.lorvelix.happy.profile.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.dao.ChatSettingDataDAO;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.profile.Ui;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.EditUserOrGroupActivity;
import com.lorvelix.happy.ui.activity.FriendSettingActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.NearPeopleActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.session.UserSession;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Another user's profile from the list, nearby people and newcomers, per-friend settings. */
public class RelationsTest extends AppTestCase {

    @Test
    public void profileFromTheFriendListShowsPhotosAndPlaysTheVoice() {
        MainActivity main = signIn("13830000001", "pw1");
        String other = createUser("13830000101", "x");
        server.getFriends().makeFriends(UserSession.getCurrentUser().jid, other);
        server.getFriends().publish(other, "pic-a", "pic-a");
        server.getFriends().publish(other, "pic-b", "pic-b");
        server.getStorage().store(other, "voice-" + other, "audio/amr", "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        server.getAccounts().setProfile(other, "voice", "voice-" + other);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        RecyclerView list = FriendsTest.friendsTab(main, 1);
        Ui.layOut(main);
        tappable(list.getChildAt(0).findViewById(R.id.iv_avatar)).performClick();
        ProfileActivity profile = next(ProfileActivity.class);
        RecyclerView pics = profile.findViewById(R.id.recyclerview_pics);
        waitFor("two photos", () -> pics.isShown() && pics.getAdapter().getItemCount() == 2);
        assertEquals("u0101", text(profile, R.id.tv_name));
        assertEquals("发消息", text(profile, R.id.tv_friend));
        assertEquals("你还没有包间，创建一个吧", text(profile, R.id.tv_room));
        assertTrue(profile.findViewById(R.id.btn_audio).isShown());
        waitFor("voice playing", () -> !profile.findViewById(R.id.btn_audio).isEnabled());
    }

    @Test
    public void nearbyPeopleUseTheLocationAndNewcomersListNewUsers() {
        System.setProperty("location.latitude", "31.2304");
        System.setProperty("location.longitude", "121.4737");
        System.setProperty("location.city", "上海市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String near = createUser("13830000102", "x");
        String far = createUser("13830000103", "x");
        String hidden = createUser("13830000104", "x");
        server.getFriends().setPosition(near, 31.2350, 121.4800);
        server.getFriends().setPosition(far, 39.9042, 116.4074);
        server.getFriends().setPosition(hidden, 31.2310, 121.4740);
        server.getAccounts().setProfile(hidden, "privacy", "1");
        MainActivity main = signIn("13830000002", "pw2");

        click(main, R.id.tab_friend);
        click(main, R.id.btn_near);
        NearPeopleActivity nearby = next(NearPeopleActivity.class);
        RecyclerView people = nearby.findViewById(R.id.recyclerview);
        waitFor("nearby list", () -> people.getAdapter().getItemCount() > 0);
        Ui.layOut(nearby);
        assertEquals(1, people.getAdapter().getItemCount());
        assertTrue(Ui.texts(people.getChildAt(0)).contains("u0102"));
        // the two positions are 787.7 m apart on the great circle
        assertTrue(Ui.texts(people.getChildAt(0)).contains("787m"));

        String newest = createUser("13830000105", "x");
        NearPeopleActivity newcomers = Robolectric.buildActivity(NearPeopleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NearPeopleActivity.class).putExtra("extra_type", 0)).setup().get();
        RecyclerView list = newcomers.findViewById(R.id.recyclerview);
        waitFor("newcomers", () -> list.getAdapter().getItemCount() > 0);
        Ui.layOut(newcomers);
        assertEquals("新人", text(newcomers, R.id.tv_title));
        assertTrue(Ui.texts(list.getChildAt(0)).contains("u0105"));
        assertFalse(newest.equals(UserSession.getCurrentUser().jid));
    }

    @Test
    public void muteAndAliasAreStoredAndTheAliasShowsInTheMailbox() {
        MainActivity main = signIn("13830000003", "pw3");
        String me = UserSession.getCurrentUser().jid;
        String other = createUser("13830000106", "x");
        ProfileActivity profile = FriendsTest.findById(main, other);
        click(profile, R.id.btn_friend);
        waitFor("friends", () -> text(profile, R.id.tv_friend).equals("发消息"));
        waitFor("mailbox row", () -> MailBoxDAO.queryByMailIdType(other, 0) != null);
        click(profile, R.id.btn_friend);
        ChatActivity chat = next(ChatActivity.class);
        click(chat, R.id.iv_right);
        FriendSettingActivity settings = next(FriendSettingActivity.class);

        click(settings, R.id.switch_notify);
        assertEquals(1, ChatSettingDataDAO.getChatSettingData(other, 0).receive_notify);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(settings);
        waitFor("mute on the server", () -> server.getFriends().getFriendSide(me, other).get("receive_nofity").getAsInt() == 0);

        click(settings, R.id.view_report);
        Ui.waitToast("已举报");
        waitFor("report on the server", () -> !server.getFriends().getReports().isEmpty());
        assertEquals(other, server.getFriends().getReports().get(0).get("jid").getAsString());

        click(settings, R.id.view_alias);
        EditUserOrGroupActivity edit = next(EditUserOrGroupActivity.class);
        type(edit, R.id.et_single, "Bestie");
        click(edit, R.id.tv_right);
        waitFor("alias on the server", () -> "\"Bestie\"".equals(String.valueOf(server.getFriends().getFriendSide(me, other).get("nickname"))));
        waitFor("alias in the mailbox", () -> "Bestie".equals(MailBoxDAO.queryByMailIdType(other, 0).name));

        // Once the friendship has ended elsewhere, a save is refused and the text stays to edit.
        click(settings, R.id.view_alias);
        EditUserOrGroupActivity refused = next(EditUserOrGroupActivity.class);
        new UserDataClient().removeFriends(new String[]{other}, new NetCallback<BaseResult, String>() {
            public void onSuccess(BaseResult result) {
            }

            public void onFailed(String error) {
            }
        });
        waitFor("friendship ended", () -> !server.getFriends().areFriends(me, other));
        type(refused, R.id.et_single, "Gone");
        click(refused, R.id.tv_right);
        waitFor("progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(refused.isFinishing());
    }
}
