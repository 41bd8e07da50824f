package com.lorvelix.happy.goods;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.fragment.GoodsGridFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The sold, bought and collected grids of a profile. Their host (ProfileFragment) is
 * opened by nothing, so each grid is added to a plain FragmentActivity as a host would add it.
 */
public class GoodsGridTest extends GoodsTestCase {

    private static GridView grid(byte type, String jid) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, GoodsGridFragment.newInstance(type, jid)).commitNow();
        GridView grid = (GridView) host.findViewById(R.id.grid_view);
        waitFor("grid loaded", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    private static String title(GridView grid, int position) {
        return text(grid.getAdapter().getView(position, null, grid), R.id.tv_title);
    }

    @Test
    public void soldBoughtAndCollectedGrids() throws Exception {
        String seller = createUser("13900000601", "sellpw6");
        String first = server.getTrade().addGoods(seller, "Guitar", 5, 2);
        String second = server.getTrade().addGoods(seller, "Drum", 4, 2);
        signIn("13900000602", "userpw6");
        String user = server.getAccounts().findJid("008613900000602");
        server.setBeans(user, 5);
        server.getTrade().bidAs(first, user, 5);
        server.getTrade().collectAs(second, user);

        GridView sold = grid((byte) 0, seller);
        assertEquals(2, sold.getAdapter().getCount());
        assertEquals("Drum", title(sold, 0));
        GridView bought = grid((byte) 1, user);
        assertEquals(1, bought.getAdapter().getCount());
        assertEquals("Guitar", title(bought, 0));
        GridView collected = grid((byte) 2, user);
        assertEquals(1, collected.getAdapter().getCount());
        assertEquals("Drum", title(collected, 0));
    }
}
