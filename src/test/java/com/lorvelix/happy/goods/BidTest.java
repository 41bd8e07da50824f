package com.lorvelix.happy.goods;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.AuctionActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.WareFinalActivity;

import org.junit.Test;

/** A bid in beans is refused with the server's message while beans are short, then stored and listed. */
public class BidTest extends GoodsTestCase {

    @Test
    public void bidNeedsBeansThenShowsInTheHistory() {
        String seller = createUser("13900000101", "sellpw1");
        String goods = server.getTrade().addGoods(seller, "Desk lamp", 5, 2);
        MainActivity main = signIn("13900000102", "buypw11");
        String buyer = server.getAccounts().findJid("008613900000102");
        WareFinalActivity ware = openGoods(main, seller, goods);
        assertEquals("5", text(ware, R.id.tv_ware_price));

        click(ware, R.id.view_bid);
        assertEquals("5", text(ware, R.id.et_price_input));
        click(ware, R.id.btn_bid);
        waitTicking("refusal", () -> dialogText().startsWith("出价失败"));
        assertEquals("出价失败!\n豆子不足", dialogText());
        assertEquals(0, server.getTrade().getGoods(goods, buyer).get("buy_count").getAsInt());

        server.setBeans(buyer, 10);
        click(ware, R.id.view_bid);
        type(ware, R.id.et_price_input, "7");
        click(ware, R.id.btn_bid);
        waitTicking("bid taken", () -> dialogText().equals("恭喜！你已成功出价"));
        waitTicking("page reloaded", () -> text(ware, R.id.tv_ware_price).equals("7"));
        assertEquals(3, server.getBeans(buyer));

        tappable(((ViewGroup) ware.findViewById(R.id.container_list_price)).getChildAt(0)).performClick();
        AuctionActivity history = next(AuctionActivity.class);
        ListView list = (ListView) history.findViewById(R.id.list_view);
        waitTicking("history", () -> list.getAdapter().getCount() == 1);
        assertEquals("1次竞价", text(history, R.id.tv_title));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("7", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("第1次出价", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
    }
}
