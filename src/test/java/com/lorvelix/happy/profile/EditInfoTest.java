package com.lorvelix.happy.profile;

import static com.lorvelix.happy.profile.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lee.wheel.widget.WheelView;
import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.EditHobbyActivity;
import com.lorvelix.happy.ui.activity.EditHometownActivity;
import com.lorvelix.happy.ui.activity.EditMyInfoActivity;
import com.lorvelix.happy.ui.activity.EditSignatureActivity;
import com.lorvelix.happy.ui.activity.FillSettingActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.session.UserSession;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Each field of Edit my info is saved on the server and shown again. */
public class EditInfoTest extends AppTestCase {

    EditMyInfoActivity openEditor(String mobile11) {
        MainActivity main = signIn(mobile11, "pw");
        click(main, R.id.tab_mine);
        waitFor("mine tab", () -> main.findViewById(R.id.tv_right) != null && main.findViewById(R.id.tv_right).isShown());
        click(main, R.id.tv_right);
        return next(EditMyInfoActivity.class);
    }

    static void resume(Activity a) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    @After
    public void clearFix() {
        for (String key : new String[] {"latitude", "longitude", "city"}) {
            System.clearProperty("location." + key);
        }
    }

    /** Location is off: the dialog asks, its confirm locates at the fix (lat, lng) and resolves its city. */
    static void locate(EditMyInfoActivity edit, String lat, String lng) {
        System.setProperty("location.latitude", lat);
        System.setProperty("location.longitude", lng);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(edit, R.id.view_location);
        tappable(Ui.waitDialog("定位失败").findViewById(R.id.ok)).performClick();
    }

    @Test
    public void locationIsResolvedSavedAndShown() {
        EditMyInfoActivity edit = openEditor("13840000003");
        String jid = UserSession.getCurrentUser().jid;
        // near Guangzhou's centre; the fix has no city, so the map server resolves it
        locate(edit, "23.1350", "113.2700");
        waitFor("location saved", () -> "广州市".equals(server.getAccounts().getProfile(jid, "location"))
                && "广州市".equals(UserSession.getUserInfo().location)
                && "广州市".equals(text(edit, R.id.tv_location)));
        resume(edit);
        assertEquals("广州市", text(edit, R.id.tv_location));
    }

    @Test
    public void aPlaceTheMapCannotResolveIsNotSaved() {
        EditMyInfoActivity edit = openEditor("13840000004");
        String jid = UserSession.getCurrentUser().jid;
        System.setProperty("location.city", "三沙市");
        locate(edit, "16.8310", "112.3380");
        Ui.waitToast("定位失败");
        assertEquals(null, server.getAccounts().getProfile(jid, "location"));
    }

    @Test
    public void aFixWithoutCityTheMapCannotResolveEndsLocating() {
        EditMyInfoActivity edit = openEditor("13840000005");
        String jid = UserSession.getCurrentUser().jid;
        // far from every city the map server knows, and the fix itself has no city
        locate(edit, "16.8310", "112.3380");
        Ui.waitToast("定位失败");
        assertEquals(null, server.getAccounts().getProfile(jid, "location"));
    }

    @Test
    public void nicknameSignatureAndHobbiesAreSavedAndShown() {
        EditMyInfoActivity edit = openEditor("13840000001");
        String jid = UserSession.getCurrentUser().jid;

        click(edit, R.id.view_nickname);
        FillSettingActivity nickname = next(FillSettingActivity.class);
        type(nickname, R.id.et_single, "");
        assertFalse(nickname.findViewById(R.id.tv_right).isEnabled());
        type(nickname, R.id.et_single, "Lucky Star");
        click(nickname, R.id.tv_right);
        waitFor("nickname saved", () -> nickname.isFinishing());
        assertEquals("Lucky Star", server.getAccounts().getProfile(jid, "nickname"));

        click(edit, R.id.view_signature);
        EditSignatureActivity signature = next(EditSignatureActivity.class);
        type(signature, R.id.et_single, "A signature that runs past twenty letters");
        click(signature, R.id.tv_right);
        waitFor("signature saved", () -> signature.isFinishing());
        assertEquals("A signature that runs past twenty letters", server.getAccounts().getProfile(jid, "status"));

        click(edit, R.id.view_hobby);
        EditHobbyActivity hobbies = next(EditHobbyActivity.class);
        ViewGroup labels = hobbies.findViewById(R.id.hobby_container);
        tappable(labels.getChildAt(labels.getChildCount() - 1)).performClick();
        waitFor("add dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog add = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) add.findViewById(R.id.et_hobby)).setText("chess");
        tappable(add.findViewById(R.id.btn_submit)).performClick();
        waitFor("label added", () -> labels.getChildCount() == 2);
        click(hobbies, R.id.tv_right);
        waitFor("hobbies saved", () -> server.getAccounts().getProfile(jid, "hobbies") != null);
        assertEquals("chess", server.getAccounts().getProfile(jid, "hobbies"));

        resume(edit);
        assertEquals("Lucky Star", text(edit, R.id.tv_nickname));
        assertEquals("A signature that run...", text(edit, R.id.tv_signature));
        assertTrue(Ui.texts(edit.findViewById(R.id.hobby_container)).contains("chess"));
    }

    @Test
    public void zodiacEmotionAndHometownAreSavedAndShown() {
        EditMyInfoActivity edit = openEditor("13840000002");
        String jid = UserSession.getCurrentUser().jid;

        click(edit, R.id.view_star_signs);
        spinAndClose(3);
        waitFor("zodiac saved", () -> "白羊座".equals(server.getAccounts().getProfile(jid, "zodiac")) && "白羊座".equals(UserSession.getUserInfo().zodiac));
        click(edit, R.id.view_emotion);
        spinAndClose(1);
        waitFor("emotion saved", () -> server.getAccounts().getProfile(jid, "emotion") != null && server.getAccounts().getProfile(jid, "emotion").equals(UserSession.getUserInfo().emotion));
        String emotion = server.getAccounts().getProfile(jid, "emotion");

        click(edit, R.id.view_hometown);
        EditHometownActivity provinces = next(EditHometownActivity.class);
        choose(provinces, "广东");
        EditHometownActivity cities = next(EditHometownActivity.class);
        choose(cities, "广州");
        assertTrue(cities.isFinishing());
        // each screen's result goes back to the one that started it
        shadowOf(provinces).callOnActivityResult(0x1000, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertTrue(provinces.isFinishing());
        shadowOf(edit).callOnActivityResult(4097, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
        waitFor("hometown saved", () -> "广州".equals(server.getAccounts().getProfile(jid, "hometown")));

        resume(edit);
        assertEquals("白羊座", text(edit, R.id.tv_star_signs));
        assertEquals(emotion, text(edit, R.id.tv_emotion));
        assertEquals("广州", text(edit, R.id.tv_hometown));
    }

    /** Turns the shown wheel picker to position and closes it. */
    static void spinAndClose(int position) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wheel)).setSelection(position);
        waitFor("wheel", () -> true);
        picker.dismiss();
        waitFor("closed", () -> true);
    }

    /** Taps the row with this name in the hometown list. */
    static void choose(EditHometownActivity screen, String name) {
        ListView list = screen.findViewById(R.id.country_list);
        waitFor("cities", () -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Ui.texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                tappable(list).performItemClick(null, i, i);
                waitFor("tap", () -> true);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
