package com.lorvelix.happy.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.happy.ImPeer;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.message.content.entity.ImageContent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Job 36: a photo from the camera is uploaded to storage and delivered as a picture message. */
public class PictureTest extends ChatScreens {

    @Test
    public void cameraPhotoUploadedAndDelivered() throws Exception {
        ChatActivity chat = openChat("13855550001", "13855550002");
        try (ImPeer peer = connectPeer()) {
            Inbox inbox = new Inbox(peer);
            click(chat, R.id.iv_take_img);
            click(chat, R.id.iv_camera);
            ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
            Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream f = new FileOutputStream(new File(out.getPath()))) {
                f.write(photo);
            }
            shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

            inbox.await("picture message", m -> m.message_type == 10002);
            String objectId = QdOneMsgDAO.queryMsgList(peerJid, 0, 20).stream().filter(m -> m.msgtype == 10002)
                    .map(m -> ImageContent.parse(m.content).url).findFirst().get();
            waitFor("photo in storage", () -> server.getStorage().find(objectId) != null);
            assertArrayEquals(photo, download(objectId));
        }
    }
}
