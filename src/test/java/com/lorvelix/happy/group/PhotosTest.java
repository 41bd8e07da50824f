package com.lorvelix.happy.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorvelix.happy.ImPeer;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.MomentListActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.activity.SearchUserActivity;
import com.lorvelix.protocol.util.TextCodec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import campus.protocol.messages.qd_message;

import org.junit.Test;

/** Another user's photos from the profile: a flower and a comment, each also sent to the owner. */
public class PhotosTest extends GroupTestCase {

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void flowerAndCommentReachTheOwner() throws Exception {
        String bob = createUser("13800005202", "bobpw1");
        server.getStorage().store(bob, bob + "/photo1", "image/png", png());
        String photo = server.getMoments().publish(bob, bob + "/photo1");
        String[] login = GroupPeer.login(server, "13800005202", "bobpw1");
        try (ImPeer owner = new ImPeer(server.getImPort(), login[0], login[1])) {
            MainActivity main = signIn("13800005201", "alicepw");
            click(main, R.id.tab_friend);
            click(main, R.id.iv_right);
            SearchUserActivity search = next(SearchUserActivity.class);
            type(search, R.id.et, "13800005202");
            ((EditText) search.findViewById(R.id.et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ProfileActivity profile = next(ProfileActivity.class);
            ViewPager pics = profile.findViewById(R.id.viewpager_pic);
            waitFor("photos shown", () -> pics.getChildCount() == 1);
            tappable(pics.getChildAt(0)).performClick();
            MomentListActivity photos = next(MomentListActivity.class);
            waitFor("photo loaded", () -> photos.findViewById(R.id.btn_prise).isEnabled());

            click(photos, R.id.btn_prise);
            waitFor("flower counted", () -> shows(photos, "1"));
            assertEquals(1, server.getMoments().count(bob, photo, "good_num"));
            List<qd_message> got = owner.awaitMessages();
            assertTrue(TextCodec.decode(got.get(got.size() - 1).message_extra).contains("\"messagesubtype\":1003"));

            click(photos, R.id.btn_comment);
            type(photos, R.id.input_edit, "nice view");
            click(photos, R.id.tv_send);
            waitFor("comment sent", () -> toastSays("你的评论已通过\n消息发送给他"));
            assertEquals(1, server.getMoments().count(bob, photo, "comment_num"));
            got = owner.awaitMessages();
            String extra = TextCodec.decode(got.get(got.size() - 1).message_extra);
            assertTrue(extra, extra.contains("\"messagesubtype\":1002") && extra.contains("nice view"));
        }
    }
}
