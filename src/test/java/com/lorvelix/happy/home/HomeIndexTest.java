package com.lorvelix.happy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.test.SelectPicsTestActivity;
import com.lorvelix.happy.ui.activity.TeamCreationActivity;
import com.lorvelix.happy.ui.fragment.HomeIndexFragment;
import com.lorvelix.ui.activity.WebViewActivity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The home goods tabs and the circle list's create tile, where creating a circle starts. Nothing opens
 * HomeIndexFragment and it needs a QDActivity host, so it is added to one of the app's QDActivity
 * screens after sign-in.
 */
public class HomeIndexTest extends AppTestCase {

    /** Adds fragment to one of the app's QDActivity screens, as a host would; returns it. */
    public static <F extends Fragment> F host(F fragment) {
        Robolectric.buildActivity(SelectPicsTestActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectPicsTestActivity.class)).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Taps the top tab named name, as a user taps its tab view. */
    static void tapTab(View home, String name) {
        TabLayout tabs = home.findViewById(R.id.layout_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View custom = tabs.getTabAt(i).getCustomView();
            if (name.contentEquals(((TextView) custom.findViewById(R.id.tv_name)).getText())) {
                tappable((View) custom.getParent()).performClick();
                return;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /** The company tab (the first, selected at start) lists the company's goods; the follow tab lists all. */
    @Test
    public void companyTabThenFollowTab() {
        String me = createUser("13800009101", "pw");
        String seller = createUser("13800009102", "pw");
        int company = server.getCompanies().addCompany(me, "好公司");
        server.getCompanies().join(me, company, 0, true);
        server.getTrade().offerToCompany(server.getTrade().addGoods(seller, "旧吉他", 10, 3), company);
        server.getTrade().addGoods(seller, "小台灯", 5, 3);
        signIn("13800009101", "pw");
        View home = host(new HomeIndexFragment()).getView();
        waitFor("company goods listed", () -> textOf(home).contains("旧吉他"));
        waitQuiet();
        assertFalse(textOf(home).contains("小台灯"));
        tappable(home.findViewById(R.id.tv_hot)).performClick();
        assertTrue(home.findViewById(R.id.tv_hot).isSelected());
        tapTab(home, "关注");
        waitFor("all goods listed", () -> textOf(home).contains("小台灯"));
        waitQuiet();
    }

    @Test
    public void circleTabListsCirclesAndTheCreateTileOpensCreation() {
        String me = createUser("13800009103", "pw");
        server.getGroups().createGroup(me, "登山社", 0);
        signIn("13800009103", "pw");
        View home = host(new HomeIndexFragment()).getView();
        tapTab(home, "圈子");
        GridView grid = home.findViewById(R.id.grid_view);
        waitFor("circles listed", () -> grid.getChildCount() == 2);
        assertTrue(textOf(grid.getChildAt(0)).contains("登山社"));
        tappable(grid.getChildAt(1)).performClick();
        next(TeamCreationActivity.class);
    }

    /** A user in no company finds the company tab asking them to apply; 申请 opens the contacts page. */
    @Test
    public void noCompanyShowsTheApplyView() {
        signIn("13800009105", "pw");
        View home = host(new HomeIndexFragment()).getView();
        View apply = home.findViewById(R.id.tv_apply);
        assertTrue(apply.isShown());
        waitQuiet();
        tappable(apply).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").endsWith("web/happy/contacts"));
    }
}
