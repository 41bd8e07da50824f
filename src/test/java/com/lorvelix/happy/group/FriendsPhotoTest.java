package com.lorvelix.happy.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.FriendsPhotoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The friends' photo feed (nothing on the launcher path opens it: an explicit intent to its
 * manifest entry) lists the friends' photos only; a flower and a comment given there reach the server.
 */
public class FriendsPhotoTest extends GroupTestCase {

    @Test
    public void feedListsFriendsPhotosToFlowerAndComment() throws Exception {
        String bob = createUser("13800005302", "bobpw1");
        String carol = createUser("13800005303", "carolpw");
        server.getStorage().store(bob, bob + "/p1", "image/png", PhotosTest.png());
        String photo = server.getMoments().publish(bob, bob + "/p1");
        server.getMoments().publish(carol, carol + "/p1");
        signIn("13800005301", "alicepw");
        server.getFriends().makeFriends(me, bob);

        FriendsPhotoActivity feed = Robolectric.buildActivity(FriendsPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsPhotoActivity.class)).setup().get();
        RecyclerView list = feed.findViewById(R.id.recyclerview);
        String url = MediaFileEngine.getDownloadUrl(bob + "/p1", "avatar");
        waitFor("bob's photo shown", () -> shows(feed, "u5302") && ImageLoader.getInstance().getDiskCache().get(url) != null);
        assertEquals(1, list.getAdapter().getItemCount());

        tappable(list.getChildAt(0).findViewById(R.id.tv_send_flower)).performClick();
        waitFor("flower counted", () -> shows(feed, "1"));
        assertEquals(1, server.getMoments().count(bob, photo, "good_num"));

        tappable(list.getChildAt(0).findViewById(R.id.tv_send_comment)).performClick();
        waitFor("comment box shown", () -> feed.findViewById(R.id.input_edit) != null && feed.findViewById(R.id.input_edit).isShown());
        type(feed, R.id.input_edit, "lovely");
        click(feed, R.id.tv_send);
        waitFor("comment sent", () -> toastSays("你的评论已通过\n消息发送给他"));
        assertEquals(1, server.getMoments().count(bob, photo, "comment_num"));

        // Opened again, the feed shows the flower as given (do_good) and gives no second one.
        FriendsPhotoActivity again = Robolectric.buildActivity(FriendsPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsPhotoActivity.class)).setup().get();
        RecyclerView rows = again.findViewById(R.id.recyclerview);
        waitFor("feed reloaded", () -> shows(again, "u5302") && rows.getChildCount() == 1);
        assertTrue(rows.getChildAt(0).findViewById(R.id.tv_send_flower).isSelected());
        tappable(rows.getChildAt(0).findViewById(R.id.tv_send_flower)).performClick();
        assertFalse("a flower is being sent", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.getMoments().count(bob, photo, "good_num"));
    }
}
