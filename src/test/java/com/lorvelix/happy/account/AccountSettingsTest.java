package com.lorvelix.happy.account;

import static com.lorvelix.happy.account.RegisterTest.toastText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lorvelix.common.prefs.HyConfigPrefs;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.BindMobileActivity;
import com.lorvelix.happy.ui.activity.ChangePasswordActivity;
import com.lorvelix.happy.pictures.Gallery;
import com.lorvelix.happy.pictures.PicturesTest;
import com.lorvelix.happy.ui.activity.FillInfoActivity;
import com.lorvelix.happy.ui.activity.ImageCropActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.SelectPicturesActivity;
import com.lorvelix.happy.ui.activity.SettingActivity;
import com.lorvelix.happy.ui.activity.WelcomeActivity;
import com.lorvelix.session.UserSession;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Complete the profile, bind a mobile, change the password, log out. */
public class AccountSettingsTest extends AppTestCase {

    @Test
    public void completeTheProfileThenMain() throws Exception {
        String jid = server.getAccounts().createUser("008613800000921", "pw0921", null);
        Gallery.install();
        Gallery.addPhoto("me.jpg", 40, 60, 1000);
        typeLogin("13800000921", "pw0921");
        FillInfoActivity fill = next(FillInfoActivity.class);
        click(fill, R.id.btn_avatar);
        SelectPicturesActivity album = next(SelectPicturesActivity.class);
        PicturesTest.tap(PicturesTest.grid(album, 1), 1);
        ImageCropActivity crop = PicturesTest.crop();
        PicturesTest.answer(album, crop);
        PicturesTest.answer(fill, album);
        assertFalse("picked", fill.findViewById(R.id.btn_take_avatar).isShown());
        type(fill, R.id.et_name, "小满");
        click(fill, R.id.tv_sex);
        tappable(ShadowDialog.getLatestDialog().findViewById(R.id.tv_female)).performClick();
        assertFalse("no birthday yet", fill.findViewById(R.id.btn_finish).isEnabled());
        click(fill, R.id.tv_star);
        Dialog star = ShadowDialog.getLatestDialog();
        assertTrue(star.isShowing());
        star.dismiss();
        assertEquals("1997  摩羯座", ((TextView) fill.findViewById(R.id.tv_star)).getText().toString());

        click(fill, R.id.btn_finish);
        next(MainActivity.class);
        assertEquals("小满", server.getAccounts().getProfile(jid, "nickname"));
        assertEquals("f", server.getAccounts().getProfile(jid, "gender"));
        assertEquals("1997-01-01", server.getAccounts().getProfile(jid, "birthday"));
        assertEquals("摩羯座", server.getAccounts().getProfile(jid, "zodiac"));
        String avatar = server.getAccounts().getProfile(jid, "avatar");
        ImageInfo cropped = shadowOf(crop).getResultIntent().getParcelableExtra("path");
        assertArrayEquals("the cropped picture is the avatar", Files.readAllBytes(Paths.get(cropped.mSquareName)),
                new URL(server.getBaseUrl() + "blobs/" + avatar).openStream().readAllBytes());
    }

    @Test
    public void bindAnotherMobile() {
        String jid = createUser("13800000922", "pw0922");
        typeLogin("13800000922", "pw0922");
        next(MainActivity.class);
        // The web page's bind link opens the screen by its manifest entry.
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindMobileActivity.class)).setup().get();
        type(bind, R.id.et_phone_num, "13800000923");
        type(bind, R.id.et_password, "bind23");
        type(bind, R.id.et_vercode, "12");
        click(bind, R.id.btn_confirm);
        assertEquals("验证码错误", toastText());

        click(bind, R.id.tv_vercode);
        waitFor("SMS code", () -> server.getSmsCode("008613800000923") != null);
        type(bind, R.id.et_vercode, server.getSmsCode("008613800000923"));
        click(bind, R.id.btn_confirm);
        waitFor("bound", bind::isFinishing);
        assertEquals("已绑定", toastText());
        assertEquals(jid, server.getAccounts().findJid("008613800000923"));
        assertEquals("008613800000923", UserSession.getCurrentUser().mobile);
    }

    @Test
    public void changePasswordChecksTheOldOne() {
        MainActivity main = signIn("13800000924", "pw0924");
        ChangePasswordActivity change = openSettingsRow(main, R.id.view_password, ChangePasswordActivity.class);
        fillPasswords(change, "pw0924", "newpw24", "newpw25");
        assertEquals("新密码输入不一致，请重试", toastText());
        fillPasswords(change, "pw0924", "pw0924", "pw0924");
        assertEquals("新旧密码不能相同，请重试", toastText());
        fillPasswords(change, "wrong1", "newpw24", "newpw24");
        waitFor("refusal", () -> "原始密码输入有误，请重新输入".equals(toastText()));

        fillPasswords(change, "pw0924", "newpw24", "newpw24");
        waitFor("success dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_content) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("密码修改成功", ((TextView) done.findViewById(R.id.alert_content)).getText().toString());
        tappable(done.findViewById(R.id.confirm)).performClick();
        assertTrue(change.isFinishing());
        signOut();
        typeLogin("13800000924", "newpw24");
        next(MainActivity.class);
    }

    @Test
    public void logOutClearsTheSessionAndShowsWelcome() {
        MainActivity main = signIn("13800000925", "pw0925");
        String jid = UserSession.getCurrentUser().jid;
        waitFor("socket login", () -> server.getIm().isOnline(jid));
        SettingActivity settings = openSettingsRow(main, R.id.view_set, null);
        click(settings, R.id.view_exit);
        tappable(ShadowDialog.getLatestDialog().findViewById(R.id.ok)).performClick();
        waitFor("main closed", main::isFinishing);
        assertTrue(settings.isFinishing());
        next(WelcomeActivity.class);
        assertNull(UserSession.getCurrentUser());
        assertNull(HyConfigPrefs.getInstance().getString("queen_user"));
        waitFor("socket closed", () -> !server.getIm().isOnline(jid));
    }

    /** Mine tab → settings, then (unless row is view_set) the settings row's screen. */
    @SuppressWarnings("unchecked")
    private static <T extends android.app.Activity> T openSettingsRow(MainActivity main, int row, Class<T> screen) {
        click(main, R.id.tab_mine);
        waitFor("settings row", () -> main.findViewById(R.id.view_set).isShown());
        click(main, R.id.view_set);
        SettingActivity settings = next(SettingActivity.class);
        if (screen == null) {
            return (T) settings;
        }
        click(settings, row);
        return next(screen);
    }

    private static void fillPasswords(ChangePasswordActivity change, String old, String pwd, String confirm) {
        type(change, R.id.et_old_pwd, old);
        type(change, R.id.et_new_pwd, pwd);
        type(change, R.id.et_confirm_pwd, confirm);
        click(change, R.id.tv_right);
    }
}
