package com.lorvelix.happy.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GroupActivity;
import com.lorvelix.happy.ui.activity.TeamCreationActivity;
import com.lorvelix.util.StorageUtils;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Creating a circle. Nothing on the launcher path opens TeamCreationActivity, so it is
 * opened by an explicit intent to its manifest entry, as TeamCreationActivity.start does.
 */
public class CircleCreateTest extends GroupTestCase {

    private static TeamCreationActivity openCreation() {
        return Robolectric.buildActivity(TeamCreationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeamCreationActivity.class)).setup().get();
    }

    @Test
    public void createsACircleWithTheFirstPresetCover() throws Exception {
        signIn("13800005001", "alicepw");
        String me = server.getAccounts().findJid("008613800005001");
        TeamCreationActivity create = openCreation();
        type(create, R.id.et_team_name, "Climbers");
        click(create, R.id.iv_team_cover);
        GridView grid = create.findViewById(R.id.grid_view);
        assertEquals("the preset covers offered", 8, tappable(grid).getAdapter().getCount());
        click(create, R.id.tv_right_red);

        GroupActivity circle = next(GroupActivity.class);
        assertTrue(shows(circle, "Climbers"));
        List<Long> mine = server.getGroups().groupsOf(me);
        assertEquals(1, mine.size());
        assertEquals("Climbers", server.getGroups().get(mine.get(0), null, "name"));
        String cover = server.getGroups().get(mine.get(0), null, "cover");
        assertTrue(cover.startsWith(me + "/"));
        String first = new File(StorageUtils.getTeamCoverDir()).list()[0];
        assertArrayEquals("the first preset was uploaded", Files.readAllBytes(Paths.get(StorageUtils.getTeamCoverDir(), first)),
                new URL(server.getBaseUrl() + "blobs/" + cover).openStream().readAllBytes());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        signIn("13800005002", "bobpw1");
        TeamCreationActivity create = openCreation();
        click(create, R.id.tv_right_red);
        waitFor("refusal shown", () -> toastSays("参数无效"));
        assertFalse(create.isFinishing());
        assertTrue(server.getGroups().groupsOf(server.getAccounts().findJid("008613800005002")).isEmpty());
    }
}
