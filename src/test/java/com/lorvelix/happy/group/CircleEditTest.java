package com.lorvelix.happy.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import android.widget.GridView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GroupActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.happy.ui.activity.TeamEditorActivity;

import org.junit.Test;

/** The owner edits a circle's name and cover from the circle's page. */
public class CircleEditTest extends GroupTestCase {

    @Test
    public void ownerRenamesAndRecoversTheCircle() throws Exception {
        String me = createUser("13800005101", "alicepw");
        long gid = server.getGroups().createGroup(me, "Readers", 1);
        server.getGroups().setCover(gid, me + "/oldcover");
        typeLogin("13800005101", "alicepw");
        next(MainActivity.class);
        GroupActivity circle = openCircle(gid);

        click(circle, R.id.btn_more);
        choose("修改圈子信息");
        TeamEditorActivity edit = next(TeamEditorActivity.class);
        type(edit, R.id.et_team_name, "Book club");
        click(edit, R.id.iv_team_cover);
        GridView grid = edit.findViewById(R.id.grid_view);
        tappable(grid).performItemClick(grid, 0, 0);
        click(edit, R.id.tv_right_red);

        waitFor("saved", edit::isFinishing);
        waitFor("the circle's page shows the new name", () -> shows(circle, "Book club"));
        assertEquals("Book club", server.getGroups().get(gid, null, "name"));
        String cover = server.getGroups().get(gid, null, "cover");
        assertNotEquals(me + "/oldcover", cover);
        assertNotNull("the new cover was uploaded", server.getStorage().find(cover));
    }
}
