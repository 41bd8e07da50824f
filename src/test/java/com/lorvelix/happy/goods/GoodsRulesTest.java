package com.lorvelix.happy.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.WareFinalActivity;

import org.junit.Test;

/** The checks the goods page rests on: the bid input's bounds, a blank comment, and a bid the server refuses once the auction is over. */
public class GoodsRulesTest extends GoodsTestCase {

    @Test
    public void bidBelowStartPriceAndBlankCommentAreNotSent() {
        String seller = createUser("13900000701", "sellpw7");
        String goods = server.getTrade().addGoods(seller, "Vase", 5, 2);
        MainActivity main = signIn("13900000702", "userpw7");
        WareFinalActivity ware = openGoods(main, seller, goods);

        click(ware, R.id.view_bid);
        type(ware, R.id.et_price_input, "3");
        assertFalse(ware.findViewById(R.id.btn_bid).isEnabled());
        type(ware, R.id.et_price_input, "0");
        assertFalse(ware.findViewById(R.id.btn_bid).isEnabled());
        type(ware, R.id.et_price_input, "6");
        assertTrue(ware.findViewById(R.id.btn_bid).isEnabled());
        click(ware, R.id.iv_close);

        type(ware, R.id.input_edit, "   ");
        click(ware, R.id.tv_send);
        long end = System.currentTimeMillis() + 500;
        waitTicking("a moment", () -> System.currentTimeMillis() > end);
        assertTrue(server.getTrade().getComments(goods).isEmpty());
    }

    @Test
    public void bidAfterTheEndIsRefusedWithTheGenericText() {
        String seller = createUser("13900000711", "sellpw71");
        String goods = server.getTrade().addGoods(seller, "Rug", 2, 2);
        MainActivity main = signIn("13900000712", "userpw71");
        String user = server.getAccounts().findJid("008613900000712");
        server.setBeans(user, 5);
        WareFinalActivity ware = openGoods(main, seller, goods);

        server.getTrade().endAuction(goods);
        click(ware, R.id.view_bid);
        click(ware, R.id.btn_bid);
        waitTicking("refusal", () -> dialogText().startsWith("出价失败"));
        assertEquals("出价失败!", dialogText());
        assertEquals(5, server.getBeans(user));
    }
}
