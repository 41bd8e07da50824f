package com.lorvelix.happy.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorvelix.happy.R;
import com.lorvelix.happy.goods.GoodsTestCase;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.LocationInfoActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.WareFinalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ReportTest extends RoomTestCase {

    /** A room (its card), a goods item (its share menu) and the seller's company (its page) are reported; the server holds each. */
    @Test
    public void reportRoomGoodsAndCompany() {
        String owner = createUser("13900003201", "pw3201");
        long room = server.getRooms().createRoom(owner, "1");
        String goods = server.getTrade().addGoods(owner, "Lamp", 3, 1);
        int company = server.getCompanies().addCompany(owner, "举报公司");
        server.getCompanies().join(owner, company, 0, false);
        MainActivity main = signInPrepared("13900003202", "pw3202", me -> {
            server.getRooms().follow(room, me);
            server.getCompanies().join(me, company, 0, true);
        });

        GameRoomActivity screen = openRoom(roomFromEntry(main, room));
        click(screen, R.id.btn_room);
        tappable(ShadowDialog.getLatestDialog().findViewById(R.id.btn_report)).performClick();
        chooseFirst();
        assertEquals(owner + " " + room + "/9/9", lastReport(1));

        WareFinalActivity ware = GoodsTestCase.openGoods(main, owner, goods);
        click(ware, R.id.iv_right);
        tappable(ShadowDialog.getLatestDialog().findViewById(R.id.tv_report)).performClick();
        assertEquals(owner + " " + goods + "/5/0", lastReport(2));
        GoodsTestCase.waitTicking("thanks", () -> toastText().contains("举报成功"));

        click(ware, R.id.tv_company);
        LocationInfoActivity page = next(LocationInfoActivity.class);
        click(page, R.id.iv_right);
        chooseFirst();
        assertEquals(owner + " " + company + "/6/0", lastReport(3));
    }

    /** Takes the first item of the shown list dialog. */
    private static void chooseFirst() {
        Dialog list = ShadowDialog.getLatestDialog();
        shadowOf(tappable((ListView) list.findViewById(R.id.list_dialog))).performItemClick(0);
    }

    /** Waits for the count-th report; "jid resid/source/type" of it. */
    private static String lastReport(int count) {
        GoodsTestCase.waitTicking("report " + count, () -> server.getFriends().getReports().size() == count);
        JsonObject r = server.getFriends().getReports().get(count - 1);
        return r.get("jid").getAsString() + " " + r.get("resid").getAsString() + "/" + r.get("source").getAsString()
                + "/" + r.get("type").getAsString();
    }
}
