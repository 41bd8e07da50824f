package com.lorvelix.happy.friends;

import static com.lorvelix.happy.profile.Ui.text;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.profile.Ui;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;

import org.junit.Test;

public class OpenChatTest extends AppTestCase {

    /** A friend row opens the chat with that friend; the avatar of another opens the profile, whose "发消息" opens the chat with them. */
    @Test
    public void friendRowAndProfileOpenTheirChat() {
        MainActivity main = signIn("13820003401", "pw1");
        server.getFriends().makeFriends(me, createUser("13820003402", "x"));
        server.getFriends().makeFriends(me, createUser("13820003403", "x"));
        RecyclerView list = FriendsTest.friendsTab(main, 2);
        Ui.layOut(main, 4000); // tall enough for both rows

        tappable(row(list, "u3402").findViewById(R.id.roo_view)).performClick();
        ChatActivity chat = next(ChatActivity.class);
        waitFor("chat with u3402", () -> text(chat, R.id.tv_title).equals("u3402"));

        tappable(row(list, "u3403").findViewById(R.id.iv_avatar)).performClick();
        ProfileActivity profile = next(ProfileActivity.class);
        waitFor("profile of a friend", () -> text(profile, R.id.tv_friend).equals("发消息"));
        click(profile, R.id.btn_friend);
        ChatActivity second = next(ChatActivity.class);
        waitFor("chat with u3403", () -> text(second, R.id.tv_title).equals("u3403"));
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Ui.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
