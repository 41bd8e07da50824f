package com.lorvelix.happy.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.PublishGoodsActivity;
import com.lorvelix.happy.ui.activity.WareFinalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** After the auction, receipt, refund and the seller agreeing; favourites; the owner edits, deletes and reposts. */
public class TradeStepsTest extends GoodsTestCase {

    private int status(String goods) {
        return server.getTrade().getGoods(goods, null).get("show_trade_status").getAsInt();
    }

    private static void bid(WareFinalActivity ware, String price) {
        click(ware, R.id.view_bid);
        type(ware, R.id.et_price_input, price);
        click(ware, R.id.btn_bid);
        waitTicking("bid taken", () -> dialogText().equals("恭喜！你已成功出价"));
    }

    /** Answers "是" in the confirm dialog shown last. */
    private static void confirm() {
        tappable(ShadowDialog.getLatestDialog().findViewById(R.id.ok)).performClick();
    }

    private static void pick(int item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tappable((ListView) dialog.findViewById(R.id.list_dialog)).performItemClick(null, item, item);
    }

    @Test
    public void buyerConfirmsReceiptAsksRefundAndKeepsFavourites() {
        String seller = createUser("13900000301", "sellpw3");
        String first = server.getTrade().addGoods(seller, "Chair", 2, 2);
        String second = server.getTrade().addGoods(seller, "Table", 3, 2);
        MainActivity main = signIn("13900000302", "buypw33");
        String buyer = server.getAccounts().findJid("008613900000302");
        server.setBeans(buyer, 10);

        WareFinalActivity ware = openGoods(main, seller, first);
        click(ware, R.id.view_collect);
        View star = ware.findViewById(R.id.iv_collect);
        waitTicking("favourite added", star::isSelected);
        assertEquals(1, server.getTrade().getGoods(first, buyer).get("is_collect").getAsInt());
        click(ware, R.id.view_collect);
        waitTicking("favourite removed", () -> !star.isSelected());
        assertEquals(0, server.getTrade().getGoods(first, buyer).get("is_collect").getAsInt());
        bid(ware, "2");
        server.getTrade().endAuction(first);
        ware = openGoods(main, seller, first);
        assertEquals("确认收货", text(ware, R.id.tv_bid));
        click(ware, R.id.view_bid);
        confirm();
        waitTicking("receipt confirmed", () -> status(first) == 2 && "已确认收货".equals(dialogText()));
        assertEquals(2, server.getBeans(seller));

        ware = openGoods(main, seller, second);
        bid(ware, "3");
        server.getTrade().endAuction(second);
        ware = openGoods(main, seller, second);
        assertEquals("申请退款", text(ware, R.id.tv_refund));
        click(ware, R.id.tv_refund);
        confirm();
        WareFinalActivity refunded = ware;
        waitTicking("refund asked", () -> status(second) == 3 && "已退款".equals(text(refunded, R.id.tv_refund)));
        assertEquals(5, server.getBeans(buyer));
    }

    @Test
    public void sellerAgreesToARefund() throws Exception {
        String buyer = createUser("13900000321", "buypw32");
        MainActivity main = signIn("13900000322", "sellpw2");
        String seller = server.getAccounts().findJid("008613900000322");
        String goods = server.getTrade().addGoods(seller, "Sofa", 3, 2);
        server.setBeans(buyer, 3);
        server.getTrade().bidAs(goods, buyer, 3);
        server.getTrade().endAuction(goods);
        server.getTrade().askRefundAs(goods, buyer);

        WareFinalActivity own = openGoods(main, seller, goods);
        click(own, R.id.tv_agree);
        confirm();
        waitTicking("refund agreed", () -> status(goods) == 4);
        assertEquals(3, server.getBeans(buyer));
        assertEquals(0, server.getBeans(seller));
    }

    @Test
    public void ownerEditsDeletesAndReposts() {
        String owner = createUser("13900000311", "ownpw31");
        String kept = server.getTrade().addGoods(owner, "Old bike", 12, 7);
        String stale = server.getTrade().addGoods(owner, "Old lamp", 2, 1);
        MainActivity main = signIn("13900000311", "ownpw31");

        WareFinalActivity ware = openGoods(main, owner, kept);
        assertEquals("编辑", text(ware, R.id.tv_bid));
        click(ware, R.id.view_bid);
        pick(0);
        PublishGoodsActivity edit = next(PublishGoodsActivity.class);
        type(edit, R.id.et_goods_name, "City bike");
        click(edit, R.id.tv_right_red);
        waitTicking("edit saved", () -> server.getTrade().getGoods(kept, owner).get("title").getAsString().equals("City bike") && edit.isFinishing());
        assertEquals("7", server.getTrade().getGoods(kept, owner).get("set_expire_days").getAsString());
        assertEquals(12, server.getTrade().getGoods(kept, owner).get("set_start_price").getAsInt());
        click(ware, R.id.view_bid);
        pick(0);
        PublishGoodsActivity reprice = next(PublishGoodsActivity.class);
        click(reprice, R.id.layout_price);
        shadowOf(reprice).setCurrentFocus(reprice.getWindow().getDecorView().findFocus());
        type(reprice, R.id.et_start_price, "14");
        ((EditText) reprice.findViewById(R.id.et_start_price)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        click(reprice, R.id.tv_right_red);
        waitTicking("new price saved", () -> server.getTrade().getGoods(kept, owner).get("set_start_price").getAsInt() == 14);

        click(ware, R.id.view_bid);
        pick(1);
        waitTicking("deleted", () -> status(kept) == -2);

        server.getTrade().endAuction(stale);
        ware = openGoods(main, owner, stale);
        click(ware, R.id.view_bid);
        pick(0);
        waitTicking("reposted", () -> server.getTrade().goodsOf(owner).size() == 3);
        String reposted = server.getTrade().goodsOf(owner).get(2);
        assertEquals("Old lamp", server.getTrade().getGoods(reposted, owner).get("title").getAsString());
        assertEquals(0, status(reposted));
    }
}
