package com.lorvelix.happy.wish;

import static com.lorvelix.happy.web.Views.find;
import static com.lorvelix.happy.web.Views.texts;
import static com.lorvelix.happy.web.Views.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.PublishWishActivity;
import com.lorvelix.happy.ui.activity.SelectWishPersionActivity;
import com.lorvelix.happy.ui.activity.ShareDialog;
import com.lorvelix.happy.ui.activity.WishDetailActivity;
import com.lorvelix.happy.ui.fragment.WishIndexFragment;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WishTest extends AppTestCase {

    /** A new role made in the dialog, a text, anonymous, published; the share dialog follows. */
    @Test
    public void publishWithNewRole() {
        signIn("13800001501", "pw1501");
        PublishWishActivity publish = Robolectric.buildActivity(PublishWishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishWishActivity.class)).setup().get();
        click(publish, R.id.ll_name);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SelectWishPersionActivity select = Robolectric.buildActivity(SelectWishPersionActivity.class, pick).setup().get();
        click(select, R.id.btn_add_woman);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tappable(dialog.findViewById(R.id.btn_confirm)).performClick();
        assertTrue(toast().contains("请输入名字"));
        ((EditText) dialog.findViewById(R.id.et)).setText("小美");
        tappable(dialog.findViewById(R.id.btn_confirm)).performClick();
        waitFor("role made", select::isFinishing);
        shadowOf(publish).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("小美", ((TextView) publish.findViewById(R.id.tv_name)).getText().toString());

        assertFalse("no text yet", publish.findViewById(R.id.tv_right_red).isEnabled());
        type(publish, R.id.et, "一起吃饭");
        click(publish, R.id.btn_anonymous);
        click(publish, R.id.tv_right_red);
        waitFor("share dialog", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).contains("心愿发布成功"));
        assertTrue(server.getWishes().describe().contains("小美: 一起吃饭/1 |"));
    }

    /** A role is picked from the hot list after a search; an emptied text turns publishing off again. */
    @Test
    public void pickRoleBySearchAndEmptyText() {
        String other = createUser("13800001502", "pw1502");
        server.getWishes().addWish(other, "王老板", true);
        server.getWishes().addWish(other, "李老板", true);
        signIn("13800001503", "pw1503");
        PublishWishActivity publish = Robolectric.buildActivity(PublishWishActivity.class).setup().get();
        click(publish, R.id.ll_name);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SelectWishPersionActivity select = Robolectric.buildActivity(SelectWishPersionActivity.class, pick).setup().get();
        ListView list = select.findViewById(R.id.list_view);
        waitFor("hot roles", () -> list.getAdapter().getCount() >= 2);
        type(select, R.id.et, "李老");
        waitFor("search", () -> list.getAdapter().getCount() == 1);
        assertFalse(select.findViewById(R.id.head_view).isShown());
        shadowOf(tappable(list)).performItemClick(0);
        shadowOf(publish).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("李老板", ((TextView) publish.findViewById(R.id.tv_name)).getText().toString());
        type(publish, R.id.et, "x");
        assertTrue(publish.findViewById(R.id.tv_right_red).isEnabled());
        type(publish, R.id.et, "");
        assertFalse(publish.findViewById(R.id.tv_right_red).isEnabled());
    }

    /** The company's wish list, then the detail: a comment added and deleted, the own post removed. */
    @Test
    public void listDetailCommentAndRemove() {
        String me = createUser("13800001504", "pw1504");
        String boss = server.getWishes().addWish(me, "张老板", true);
        server.getWishes().addPost(me, boss, "发奖金", false);
        signIn("13800001505", "pw1505");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, WishIndexFragment.newInstance()).commitNow();
        RecyclerView rows = host.findViewById(R.id.view_base_recycle);
        waitFor("wish row", () -> texts(rows).contains("张老板"));
        assertTrue(texts(rows), texts(rows).contains("发奖金"));
        tappable(rows.findViewHolderForAdapterPosition(1).itemView).performClick();

        WishDetailActivity detail = next(WishDetailActivity.class);
        RecyclerView posts = detail.findViewById(R.id.view_recycle);
        waitFor("detail", () -> "张老板".equals(((TextView) detail.findViewById(R.id.tv_center)).getText().toString()));
        click(detail, R.id.view_comment);
        type(detail, R.id.input_edit, "我也要");
        click(detail, R.id.tv_send);
        waitFor("comment shown", () -> texts(posts).contains("我也要"));
        assertTrue(server.getWishes().describe().contains("张老板: 发奖金/0 | 我也要"));

        View delete = find(posts, R.id.delete);
        tappable(delete).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
        shadowOf(tappable(choices)).performItemClick(0);
        waitFor("comment deleted", () -> server.getWishes().describe().contains("张老板: 发奖金/0 |"));
        waitFor("toast", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        click(detail, R.id.tv_beg);
        PublishWishActivity publish = next(PublishWishActivity.class);
        type(publish, R.id.et, "我来");
        click(publish, R.id.tv_right_red);
        waitFor("published", publish::isFinishing);
        waitFor("own post shown", () -> texts(posts).contains("我来"));
        assertTrue(server.getWishes().describe().contains("张老板: 发奖金/0 我来/0 |"));
        tappable(find(posts, R.id.tv_delete)).performClick();
        shadowOf(tappable((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog))).performItemClick(0);
        waitFor("post removed", () -> server.getWishes().describe().contains("张老板: 发奖金/0 |"));
    }
}
