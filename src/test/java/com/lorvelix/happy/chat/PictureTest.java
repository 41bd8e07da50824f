package com.lorvelix.happy.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.happy.ImPeer;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.view.phoneview.PhotoView;
import com.lorvelix.message.content.entity.ImageContent;
import com.lorvelix.ui.activity.ImagePagerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 36 and 43: a camera photo uploaded and delivered; a chat picture opened full screen and saved. */
public class PictureTest extends ChatScreens {

    /** Takes a photo with the chat's camera button (the test is the camera app); returns its bytes. */
    public static byte[] takePhoto(Activity chat) throws Exception {
        click(chat, R.id.iv_take_img);
        click(chat, R.id.iv_camera);
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(new File(out.getPath()))) {
            f.write(png.toByteArray());
        }
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        return png.toByteArray();
    }

    /** The storage object id of the picture sent in the chat with the peer. */
    private String sentObjectId() {
        return QdOneMsgDAO.queryMsgList(peerJid, 0, 20).stream().filter(m -> m.msgtype == 10002)
                .map(m -> ImageContent.parse(m.content).url).findFirst().get();
    }

    @Test
    public void cameraPhotoUploadedAndDelivered() throws Exception {
        ChatActivity chat = openChat("13855550001", "13855550002");
        try (ImPeer peer = connectPeer()) {
            Inbox inbox = new Inbox(peer);
            byte[] photo = takePhoto(chat);
            inbox.await("picture message", m -> m.message_type == 10002);
            String objectId = sentObjectId();
            waitFor("photo in storage", () -> server.getStorage().find(objectId) != null);
            assertArrayEquals(photo, download(objectId));
        }
    }

    @Test
    public void chatPictureOpenedFullScreenAndSaved() throws Exception {
        ChatActivity chat = openChat("13855550011", "13855550012");
        takePhoto(chat);
        waitFor("photo in storage", () -> server.getStorage().find(sentObjectId()) != null);
        RecyclerView list = chat.findViewById(R.id.chat_recyclerview);
        View[] image = new View[1];
        waitFor("picture in the chat", () -> {
            layout(list);
            return (image[0] = list.findViewById(R.id.iv_img_content)) != null && image[0].isShown();
        });
        image[0].performClick();
        ImagePagerActivity pager = next(ImagePagerActivity.class);
        PhotoView photo = find(pager.findViewById(R.id.pager), PhotoView.class);
        waitFor("picture loaded", () -> photo.getDrawable() != null);
        photo.performLongClick();
        chooseInDialog(0);
        waitFor("saved to the gallery", () -> shadowOf(pager.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                        && new File(i.getData().getPath()).exists()));
    }
}
