package com.lorvelix.happy.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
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

/** A camera photo uploaded and delivered; a chat picture opened full screen and saved. */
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
        tappable(image[0]).performClick();
        ImagePagerActivity pager = next(ImagePagerActivity.class);
        PhotoView photo = find(pager.findViewById(R.id.pager), PhotoView.class);
        waitFor("picture loaded", () -> photo.getDrawable() != null);
        pinch(photo, 300, 450);
        assertTrue("zoomed in: " + photo.getScale(), photo.getScale() > 1.2f && photo.getScale() < 1.5f);
        pinch(photo, 300, 1200);
        assertEquals("zoom stops at three times", 3f, photo.getScale(), 0.001f);
        pinch(photo, 1200, 100);
        assertEquals("and at the fitted size", 1f, photo.getScale(), 0.001f);
        tappable(photo).performLongClick();
        chooseInDialog(0);
        waitFor("saved to the gallery", () -> shadowOf(pager.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                        && new File(i.getData().getPath()).exists()));
    }

    /** Two fingers on a horizontal line through the view's centre move from one distance apart to another, in dp. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        float density = view.getResources().getDisplayMetrics().density;
        fromSpan *= density;
        toSpan *= density;
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, 1, fromSpan);
        touch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fromSpan);
        for (int step = 1; step <= 10; step++) {
            touch(view, down + step * 10, MotionEvent.ACTION_MOVE, 2, fromSpan + (toSpan - fromSpan) * step / 10);
        }
        touch(view, down + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, toSpan);
        touch(view, down + 130, MotionEvent.ACTION_UP, 1, toSpan);
    }

    private static void touch(View view, long down, int action, int fingers, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -span : span) / 2;
            coords[i].y = view.getHeight() / 2f;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(down, down + (action == MotionEvent.ACTION_DOWN ? 0 : 5), action, fingers,
                props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
