package com.lorvelix.happy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.FillInfoActivity;
import com.lorvelix.happy.ui.activity.LoginActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.RegistActivity;
import com.lorvelix.happy.ui.activity.ResetPwdActivity;
import com.lorvelix.happy.ui.activity.WelcomeActivity;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.CountryCodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register by mobile with the country-code picker, and reset the password. */
public class RegisterTest extends AppTestCase {

    @Test
    public void registerWithAPickedRegionThenFillInfo() {
        WelcomeActivity welcome = launch();
        click(welcome, R.id.btn_regist);
        RegistActivity regist = next(RegistActivity.class);

        click(regist, R.id.layout_country);
        CountryCodeActivity picker = next(CountryCodeActivity.class);
        pickCountry(picker, "日本", "日本(+81)");
        assertEquals("81", shadowOf(picker).getResultIntent().getStringExtra("code"));
        returnResult(regist, picker);
        assertEquals("+81", ((TextView) regist.findViewById(R.id.tv_region)).getText().toString());
        assertEquals("日本", ((TextView) regist.findViewById(R.id.tv_country)).getText().toString());

        type(regist, R.id.et_phone_num, "9012345678");
        click(regist, R.id.tv_vercode);
        waitFor("SMS code", () -> server.getSmsCode("00819012345678") != null);
        type(regist, R.id.et_vercode, server.getSmsCode("00819012345678"));
        type(regist, R.id.et_password, "pass123");
        click(regist, R.id.tv_next);
        waitFor("registered", regist::isFinishing);
        assertTrue(toastText().contains("注册成功"));

        returnResult(welcome, regist);
        next(FillInfoActivity.class);
        String jid = server.getAccounts().findJid("00819012345678");
        assertNotNull(jid);
        assertEquals(jid, UserSession.getCurrentUser().jid);
    }

    @Test
    public void registrationRulesAndAWrongCode() {
        click(launch(), R.id.btn_regist);
        RegistActivity regist = next(RegistActivity.class);
        type(regist, R.id.et_phone_num, "13800000912");
        click(regist, R.id.tv_vercode);
        waitFor("SMS code", () -> server.getSmsCode("008613800000912") != null);
        type(regist, R.id.et_vercode, "000000".equals(server.getSmsCode("008613800000912")) ? "111111" : "000000");
        type(regist, R.id.et_password, "abc12");
        assertFalse("under six characters", regist.findViewById(R.id.tv_next).isEnabled());

        type(regist, R.id.et_password, "abc123");
        click(regist, R.id.tv_next);
        waitFor("refusal", () -> "验证失败".equals(toastText()));
        assertNull(server.getAccounts().findJid("008613800000912"));
        assertFalse(regist.isFinishing());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        createUser("13800000913", "oldpw1");
        LoginActivity login = openLogin();
        type(login, R.id.et_account, "13800000913");
        click(login, R.id.tv_right);
        ResetPwdActivity reset = next(ResetPwdActivity.class);
        assertEquals("13800000913", ((EditText) reset.findViewById(R.id.et_phone_num)).getText().toString());

        click(reset, R.id.tv_vercode);
        waitFor("SMS code", () -> server.getSmsCode("008613800000913") != null);
        type(reset, R.id.et_vercode, server.getSmsCode("008613800000913"));
        type(reset, R.id.et_password, "newpw2");
        click(reset, R.id.btn_finish);
        waitFor("done dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_content) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("重置密码成功", ((TextView) done.findViewById(R.id.alert_content)).getText().toString());
        tappable(done.findViewById(R.id.confirm)).performClick();
        returnResult(login, reset);

        assertEquals("newpw2", ((EditText) login.findViewById(R.id.et_key)).getText().toString());
        click(login, R.id.btn_login);
        next(MainActivity.class);
        assertEquals(server.getAccounts().findJid("008613800000913"), UserSession.getCurrentUser().jid);
    }

    /** Types name into the picker's search box and taps the row showing label. */
    static void pickCountry(CountryCodeActivity picker, String name, String label) {
        ListView list = picker.findViewById(R.id.country_list);
        waitFor("countries loaded", () -> list.getAdapter().getCount() > 20);
        ((EditText) picker.findViewById(R.id.search_edit)).setText(name);
        View[] row = new View[1];
        waitFor("row " + label, () -> (row[0] = findRow(list, label)) != null);
        tappable(row[0]).performClick();
        waitFor("picker closed", picker::isFinishing);
    }

    private static View findRow(ListView list, String label) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.country_content);
            if (name != null && label.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Hands the finished screen's result to the screen that started it. */
    static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    static String toastText() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        StringBuilder all = new StringBuilder();
        collect(ShadowToast.getLatestToast().getView(), all);
        return all.toString().trim();
    }

    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
