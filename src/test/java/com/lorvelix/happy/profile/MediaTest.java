package com.lorvelix.happy.profile;

import static com.lorvelix.happy.profile.Ui.pick;
import static com.lorvelix.happy.profile.Ui.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.SelectPicturesActivity;
import com.lorvelix.happy.ui.activity.SpeechActivity;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.StorageUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The photo wall and the voice introduction on the Mine tab. */
public class MediaTest extends AppTestCase {

    MainActivity openMine(String mobile11) {
        MainActivity main = signIn(mobile11, "pw");
        click(main, R.id.tab_mine);
        waitFor("mine tab", () -> main.findViewById(R.id.btn_add_pic) != null && main.findViewById(R.id.btn_add_pic).isShown());
        return main;
    }

    /** Adds a picture through the album button; the album hands back a file as the user's pick. */
    void addPicture(MainActivity main, String name) throws Exception {
        click(main, R.id.btn_add_pic);
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectPicturesActivity.class.getName(), album.getComponent().getClassName());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        ImageInfo picked = new ImageInfo();
        picked.mSquareName = file.getAbsolutePath();
        ArrayList<ImageInfo> imgs = new ArrayList<>();
        imgs.add(picked);
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("imgs", imgs));
    }

    /** Scrolls the photo row to the picture at position and taps it. */
    static void tapPhoto(MainActivity main, RecyclerView pics, int position) {
        pics.scrollToPosition(position);
        Ui.layOut(main, 4000);
        for (int i = 0; i < pics.getChildCount(); i++) {
            if (pics.getChildAdapterPosition(pics.getChildAt(i)) == position) {
                tappable(pics.getChildAt(i)).performClick();
                return;
            }
        }
        throw new AssertionError("photo " + position + " not shown");
    }

    @Test
    public void photoWallAddSetAsAvatarAndDelete() throws Exception {
        MainActivity main = openMine("13850000001");
        String jid = UserSession.getCurrentUser().jid;
        RecyclerView pics = main.findViewById(R.id.recyclerview_pics);
        addPicture(main, "one.png");
        waitFor("first photo", () -> pics.getAdapter().getItemCount() == 1);
        addPicture(main, "two.png");
        waitFor("second photo", () -> pics.getAdapter().getItemCount() == 2);
        List<String> res = server.getFriends().getMomentRes(jid);
        assertEquals(2, res.size());
        assertNotNull(server.getStorage().find(res.get(0)));

        tapPhoto(main, pics, 1);
        pick("设为头像");
        waitFor("avatar on the server", () -> res.get(1).equals(server.getAccounts().getProfile(jid, "avatar")));
        waitFor("avatar taken by the page", () -> res.get(1).equals(UserSession.getUserInfo().avatar));
        tapPhoto(main, pics, 0);
        waitToast("当前头像不能删除");
        tapPhoto(main, pics, 1);
        pick("删除");
        waitToast("已删除");
        assertEquals(1, pics.getAdapter().getItemCount());
        assertEquals(List.of(res.get(1)), server.getFriends().getMomentRes(jid));
    }

    @Test
    public void voiceIsRecordedUploadedPlayedAndDeleted() throws Exception {
        MainActivity main = openMine("13850000002");
        String jid = UserSession.getCurrentUser().jid;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        View audio = main.findViewById(R.id.btn_audio);
        assertTrue(!audio.isSelected());
        click(main, R.id.btn_audio);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        SpeechActivity speech = next(SpeechActivity.class);

        View hold = speech.findViewById(R.id.welcome_speech_btn);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        speech.onAnimationEnd(); // the intro ends while the button is held: recording starts
        Thread.sleep(300); // a clip under two seconds is refused and the screen stays for another try
        hold.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        waitToast("时间太短，请重试");
        assertFalse(speech.isFinishing());
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        File clip = new File(StorageUtils.getCachePath() + "myaudio/record.aac");
        for (int i = 0; i < 30; i++) { // hold the button for three seconds
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // the microphone here records nothing: the clip's bytes are put where the recorder writes
        Files.write(clip.toPath(), "#!AMR\nvoice".getBytes());
        hold.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor("clip returned", speech::isFinishing);
        shadowOf(main).receiveResult(started, shadowOf(speech).getResultCode(), shadowOf(speech).getResultIntent());
        waitToast("提交成功");
        String key = server.getAccounts().getProfile(jid, "voice");
        assertNotNull(server.getStorage().find(key));
        assertTrue(audio.isSelected());

        click(main, R.id.btn_audio);
        pick("播放");
        waitFor("playing", () -> !audio.isEnabled());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(audio.isEnabled());

        click(main, R.id.btn_audio);
        pick("删除");
        waitToast("已删除");
        assertEquals("", server.getAccounts().getProfile(jid, "voice"));
        assertTrue(!audio.isSelected());
    }
}
