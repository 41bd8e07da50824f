package com.lorvelix.happy.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.LocationInfoActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.activity.WareFinalActivity;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The goods page counts down, lists, adds (with a mention) and deletes comments, shares, and links to the seller. */
public class GoodsDetailTest extends GoodsTestCase {

    @Test
    public void countdownCommentsShareAndLinks() {
        String seller = createUser("13900000201", "sellpw2");
        String goods = server.getTrade().addGoods(seller, "Kettle", 3, 1);
        server.getTrade().addComment(goods, seller, "still boxed");
        MainActivity main = signIn("13900000202", "viewpw2");
        String viewer = server.getAccounts().findJid("008613900000202");
        WareFinalActivity ware = openGoods(main, seller, goods);

        String left = text(ware, R.id.tv_time);
        assertTrue(left, left.startsWith("距结束 23:5"));

        ListView list = (ListView) ware.findViewById(R.id.ware_list);
        waitTicking("comments listed", () -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("still boxed", ((TextView) first.findViewById(R.id.comment)).getText().toString());
        TextView title = ware.findViewById(R.id.tv_ware_name), price = ware.findViewById(R.id.tv_ware_price);
        assertTrue("title and price on screen", title.getGlobalVisibleRect(new Rect()) && price.getGlobalVisibleRect(new Rect()));
        assertEquals("Kettle 3", title.getText() + " " + price.getText());

        tappable(list).performItemClick(first, 1, 1);
        type(ware, R.id.input_edit, "is it new?");
        click(ware, R.id.tv_send);
        waitTicking("comment stored", () -> server.getTrade().getComments(goods).size() == 2);
        JsonObject sent = server.getTrade().getComments(goods).get(1);
        assertEquals("回复u0201: is it new?", sent.get("comment").getAsString());
        assertEquals(seller, sent.get("at_jids").getAsJsonArray().get(0).getAsString());
        waitTicking("comment shown", () -> list.getChildCount() == 3);

        View mine = list.getChildAt(1);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.delete).getVisibility());
        tappable(mine.findViewById(R.id.delete)).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
        tappable(choices).performItemClick(null, 0, 0);
        waitTicking("comment deleted", () -> server.getTrade().getComments(goods).size() == 1);
        waitTicking("row removed", () -> list.getAdapter().getCount() == 2);

        click(ware, R.id.iv_right);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tappable(ShadowDialog.getLatestDialog().findViewById(R.id.iv_weixin_friend)).performClick();
        assertEquals("请安装微信", toastText());
        tappable(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle)).performClick();

        tappable(ware.findViewById(R.id.iv_avatar)).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        tappable(ware.findViewById(R.id.tv_company)).performClick();
        Intent company = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LocationInfoActivity.class.getName(), company.getComponent().getClassName());
    }
}
