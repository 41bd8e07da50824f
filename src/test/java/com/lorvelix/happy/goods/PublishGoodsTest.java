package com.lorvelix.happy.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChooseCategoryActivity;
import com.lorvelix.happy.ui.activity.ChooseGroupActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.PublishGoodsActivity;
import com.lorvelix.happy.ui.activity.SelectPicturesActivity;
import com.lorvelix.happy.ui.activity.ShareDialog;
import com.lorvelix.util.link.UrlRouter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A picture, title, intro, start price, duration, a nested channel and one of two circles are set, the goods published and the share dialog shown. */
public class PublishGoodsTest extends GoodsTestCase {

    private static PublishGoodsActivity openPublish(MainActivity main) {
        UrlRouter.getInstance().openNativeUrl(Uri.parse("http://127.0.0.1/?qd_type=publish_goods"), main);
        return next(PublishGoodsActivity.class);
    }

    /** Hands what the started screen sent back to the screen that asked for it with request. */
    private static void answer(Activity asker, Intent request, Activity answered) {
        assertTrue(answered.isFinishing());
        shadowOf(asker).receiveResult(request, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    private static void clickRow(Activity screen, int adapterPosition) {
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recyclerview_category);
        waitFor("row " + adapterPosition, () -> rows.findViewHolderForAdapterPosition(adapterPosition) != null);
        tappable(rows.findViewHolderForAdapterPosition(adapterPosition).itemView).performClick();
    }

    @Test
    public void publishWithPictureChannelAndDuration() throws Exception {
        String me = createUser("13900000501", "pubpw51");
        long hikers = server.getGroups().createGroup(me, "Hikers", 0);
        server.getGroups().createGroup(me, "Readers", 0);
        MainActivity main = signIn("13900000501", "pubpw51");
        PublishGoodsActivity publish = openPublish(main);

        type(publish, R.id.et_goods_name, "Camera");
        assertFalse(publish.findViewById(R.id.tv_right_red).isEnabled());
        click(publish, R.id.view_add_pic);
        File photo = new File(publish.getCacheDir(), "camera.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageInfo picked = new ImageInfo();
        picked.mSquareName = photo.getPath();
        ArrayList<ImageInfo> imgs = new ArrayList<>();
        imgs.add(picked);
        Intent request = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(SelectPicturesActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(publish).receiveResult(request, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("imgs", imgs));
        assertTrue(publish.findViewById(R.id.tv_right_red).isEnabled());

        type(publish, R.id.et_goods_disc, "Film camera, works");
        click(publish, R.id.layout_price);
        // The screen focused the price field; Robolectric's activity reports no focus of its own.
        shadowOf(publish).setCurrentFocus(publish.getWindow().getDecorView().findFocus());
        type(publish, R.id.et_start_price, "25");
        ((EditText) publish.findViewById(R.id.et_start_price)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("25 豆", text(publish.findViewById(R.id.layout_price), R.id.tv_selected_value));
        click(publish, R.id.layout_duration);
        tappable((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog)).performItemClick(null, 3, 3);

        click(publish, R.id.layout_category);
        ChooseCategoryActivity top = next(ChooseCategoryActivity.class);
        clickRow(top, 1);
        ChooseCategoryActivity sub = next(ChooseCategoryActivity.class);
        clickRow(sub, 1);
        answer(top, sub.getIntent(), sub);
        // Both requests name the same screen, which Robolectric's request lookup cannot tell apart.
        assertTrue(top.isFinishing());
        shadowOf(publish).callOnActivityResult(4002, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        assertEquals("数码 — 手机", text(publish.findViewById(R.id.layout_category), R.id.tv_selected_value));

        click(publish, R.id.layout_groups);
        ChooseGroupActivity circles = next(ChooseGroupActivity.class);
        RecyclerView rows = circles.findViewById(R.id.recyclerview);
        waitFor("circles listed", () -> rows.getChildCount() == 3);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.tv_name).equals("Readers")) {
                tappable(rows.getChildAt(i).findViewById(R.id.view_layout)).performClick();
            }
        }
        click(circles, R.id.tv_right);
        answer(publish, circles.getIntent(), circles);
        assertEquals("我选的公司和圈子", text(publish.findViewById(R.id.layout_groups), R.id.tv_selected_value));

        click(publish, R.id.tv_right_red);
        waitFor("published", () -> server.getTrade().goodsOf(me).size() == 1);
        JsonObject goods = server.getTrade().getGoods(server.getTrade().goodsOf(me).get(0), me);
        assertEquals("Camera", goods.get("title").getAsString());
        assertEquals("Film camera, works", goods.get("intro").getAsString());
        assertEquals(25, goods.get("set_start_price").getAsInt());
        assertEquals("[\"" + hikers + "\"]", server.getTrade().getGroupIds(server.getTrade().goodsOf(me).get(0)).toString());
        assertEquals("7", goods.get("set_expire_days").getAsString());
        assertEquals("2", goods.get("channel_ids").getAsJsonArray().get(0).getAsString());
        String pic = goods.get("pics").getAsJsonArray().get(0).getAsString();
        assertNotNull("picture uploaded", server.getStorage().find(pic));
        waitFor("share dialog", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyTitleOrNoPictureIsRefusedAndZeroPriceIsOneBean() {
        MainActivity main = signIn("13900000502", "pubpw52");
        PublishGoodsActivity publish = openPublish(main);
        type(publish, R.id.et_goods_name, "Radio");
        assertFalse(publish.findViewById(R.id.tv_right_red).isEnabled());
        ImageInfo picked = new ImageInfo();
        picked.mSquareName = "/sdcard/radio.png";
        ArrayList<ImageInfo> imgs = new ArrayList<>();
        imgs.add(picked);
        click(publish, R.id.view_add_pic);
        Intent request = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(request, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("imgs", imgs));
        assertTrue(publish.findViewById(R.id.tv_right_red).isEnabled());
        type(publish, R.id.et_goods_name, "");
        assertFalse(publish.findViewById(R.id.tv_right_red).isEnabled());

        // A zero price, confirmed by tapping the input panel, falls back to the 1-bean minimum.
        click(publish, R.id.layout_price);
        shadowOf(publish).setCurrentFocus(publish.getWindow().getDecorView().findFocus());
        type(publish, R.id.et_start_price, "0");
        click(publish, R.id.layout_input);
        assertEquals("1 豆", text(publish.findViewById(R.id.layout_price), R.id.tv_selected_value));
        assertEquals("1", text(publish, R.id.et_start_price));
    }
}
