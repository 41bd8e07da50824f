package com.lorvelix.happy.company;

import static com.lorvelix.happy.web.Views.texts;
import static com.lorvelix.happy.web.Views.toast;
import static com.lorvelix.happy.web.Views.waitPosted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvelix.common.prefs.HyConfigPrefs;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.LocationEngine;
import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.FillLocationInfoActivity;
import com.lorvelix.happy.ui.activity.LocationInfoActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.session.UserSession;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The company and building page (LocationInfoActivity), reached by its manifest entry. */
public class CompanyTest extends AppTestCase {

    @After
    public void forgetPlace() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        System.clearProperty("location.city");
    }

    /** A made user signs in at a place the Baidu stand-in reports and opens Discovery, which asks for a fix. */
    static void signInAt(String mobile, double lat, double lng) {
        System.setProperty("location.latitude", String.valueOf(lat));
        System.setProperty("location.longitude", String.valueOf(lng));
        System.setProperty("location.city", "上海市");
        typeLogin(mobile, "pw");
        click(next(MainActivity.class), R.id.tab_find);
        waitFor("location fix", () -> LocationEngine.getInstance().latitude != null
                && Math.abs(LocationEngine.getInstance().latitude - lat) < 1e-6);
    }

    private static LocationInfoActivity open(UserInfo user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationInfoActivity.class).putExtra("user", user);
        return Robolectric.buildActivity(LocationInfoActivity.class, intent).setup().get();
    }

    /** Picks in the open picker: types the name and clicks the first row (a match or the create row). */
    private static void pick(Activity page, String name, String expectedRow) {
        ListView rows = page.findViewById(R.id.list_view);
        waitQuiet(); // the panel's full list is loaded before the query filters it
        type(page, R.id.et_search, name);
        waitFor("row " + expectedRow, () -> rows.getAdapter().getCount() == 1
                && String.valueOf(rows.getAdapter().getItem(0)).equals(expectedRow));
        shadowOf(tappable(rows)).performItemClick(0);
    }

    private static Dialog confirmDialog(String text) {
        waitFor("dialog " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** A new company and building are made from the pickers, saved, and the building verified on the spot. */
    @Test
    public void addJoinAndVerifyBuilding() {
        int other = server.getCompanies().addCompany(null, "老字号");
        createUser("13800001511", "pw");
        signInAt("13800001511", 31.2304, 121.4737);
        LocationInfoActivity page = open(UserSession.getUserInfo());
        assertEquals("你的公司和写字楼", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        click(page, R.id.tv_company);
        ListView rows = page.findViewById(R.id.list_view);
        waitFor("nearby companies", () -> texts(rows).contains("老字号"));
        pick(page, "新公司", "创建  \"新公司\"");
        waitPosted("company name", () -> "新公司".equals(((TextView) page.findViewById(R.id.tv_company)).getText().toString()));
        click(page, R.id.tv_building);
        pick(page, "大厦", "创建  \"大厦\"");
        waitPosted("building name", () -> "大厦".equals(((TextView) page.findViewById(R.id.tv_building)).getText().toString()));
        click(page, R.id.tv_right);
        waitFor("joined", () -> UserSession.getUserInfo().build_id != 0);
        assertEquals("待认证", ((TextView) page.findViewById(R.id.tv_building_state)).getText().toString());
        assertTrue(other != UserSession.getUserInfo().company_id);

        click(page, R.id.btn_confirm_building);
        tappable(confirmDialog("500米内").findViewById(R.id.btn_confirm)).performClick();
        confirmDialog("已经通过认证");
        assertEquals("已认证", ((TextView) page.findViewById(R.id.tv_building_state)).getText().toString());
        assertEquals(1, UserSession.getUserInfo().build_valid);
    }

    /** The setup screen shows the session's company; once a building is picked too, 完成 binds both and opens the main screen. */
    @Test
    public void fillLocationBindsCompanyAndBuilding() {
        String jid = createUser("13800001515", "pw");
        int company = server.getCompanies().addCompany(jid, "填写公司");
        server.getCompanies().join(jid, company, 0, false);
        signInAt("13800001515", 31.2304, 121.4737);
        FillLocationInfoActivity page = Robolectric.buildActivity(FillLocationInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FillLocationInfoActivity.class)).setup().get();
        waitPosted("company shown", () -> "填写公司".equals(((TextView) page.findViewById(R.id.tv_company)).getText().toString()));
        assertEquals("待认证", ((TextView) page.findViewById(R.id.tv_company_state)).getText().toString());
        assertFalse(page.findViewById(R.id.iv_left).isShown());
        assertFalse("完成 waits for a building", page.findViewById(R.id.tv_right).isEnabled());

        click(page, R.id.tv_building);
        pick(page, "新楼", "创建  \"新楼\"");
        waitPosted("building name", () -> "新楼".equals(((TextView) page.findViewById(R.id.tv_building)).getText().toString()));
        click(page, R.id.tv_right);
        next(MainActivity.class);
        assertTrue(page.isFinishing());
        assertEquals(company, server.getCompanies().companyOf(jid));
        assertTrue("the reply holds the new building", UserSession.getUserInfo().build_id != 0);
    }

    /** A building more than 500 m away is not verified. */
    @Test
    public void farBuildingIsNotVerified() {
        String jid = createUser("13800001512", "pw");
        int company = server.getCompanies().addCompany(jid, "远方公司");
        int building = server.getCompanies().addBuilding(jid, company, "远楼", 31.2404, 121.4737);
        server.getCompanies().join(jid, company, building, false);
        signInAt("13800001512", 31.2304, 121.4737);
        // The stand-in's fix is stored where the app reads it back, city without its suffix.
        JsonObject stored = JsonParser.parseString(HyConfigPrefs.getInstance().getString("location")).getAsJsonObject();
        assertEquals(31.2304, stored.get("la").getAsDouble(), 1e-9);
        assertEquals(121.4737, stored.get("lo").getAsDouble(), 1e-9);
        assertEquals("上海", stored.get("city").getAsString());
        LocationInfoActivity page = open(UserSession.getUserInfo());
        waitPosted("building shown", () -> "远楼".equals(((TextView) page.findViewById(R.id.tv_building)).getText().toString()));
        click(page, R.id.btn_confirm_building);
        tappable(confirmDialog("500米内").findViewById(R.id.btn_confirm)).performClick();
        confirmDialog("认证失败");
        assertEquals("待认证", ((TextView) page.findViewById(R.id.tv_building_state)).getText().toString());
    }

    /** A verified colleague vouches for a user's company, then reports the company as false. */
    @Test
    public void vouchForColleagueAndReport() {
        String me = createUser("13800001513", "pw");
        String colleague = createUser("13800001514", "pw");
        int company = server.getCompanies().addCompany(me, "同事公司");
        server.getCompanies().join(me, company, 0, true);
        server.getCompanies().join(colleague, company, 0, false);
        signInAt("13800001513", 31.2304, 121.4737);
        UserInfo shown = new Gson().fromJson("{\"jid\":\"" + colleague + "\",\"nickname\":\"u1514\",\"gender\":\"m\",\"company_id\":"
                + company + ",\"company_info\":{\"company_id\":" + company + ",\"company_name\":\"同事公司\"}}", UserInfo.class);
        LocationInfoActivity page = open(shown);
        assertEquals("u1514的公司和写字楼", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("帮他认证", ((TextView) page.findViewById(R.id.btn_confirm_company)).getText().toString());

        click(page, R.id.btn_confirm_company);
        waitFor("vouched", () -> page.findViewById(R.id.tv_confirm_tip).isShown());
        assertEquals("已帮u1514认证了公司信息", ((TextView) page.findViewById(R.id.tv_confirm_tip)).getText().toString());

        click(page, R.id.iv_right);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
        assertEquals("举报对方公司信息虚假", String.valueOf(items.getAdapter().getItem(0)));
        shadowOf(tappable(items)).performItemClick(0);
        waitFor("reported", () -> toast().contains("已举报"));
        JsonObject report = server.getFriends().getReports().get(0);
        assertEquals(me + "→" + colleague + " " + company + "/6", report.get("fromjid").getAsString() + "→"
                + report.get("jid").getAsString() + " " + report.get("resid").getAsString() + "/" + report.get("source").getAsString());
    }
}
