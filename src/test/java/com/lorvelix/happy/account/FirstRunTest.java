package com.lorvelix.happy.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvelix.common.prefs.HyConfigPrefs;
import com.lorvelix.game.GameManager;
import com.lorvelix.happy.AppTestCase;

import java.io.File;

import org.junit.Test;

/**
 * The first launch unpacks the bundled games. A class of its own, as the prefs singleton
 * keeps the first test's flags for the rest of a JVM.
 */
public class FirstRunTest extends AppTestCase {
    private static final String[][] GAMES = {{"drawguess", "2", "1.1"}, {"undercover", "3", "1.1"},
            {"wordpiece", "4", "1.1"}, {"werewolf", "5", "1.0"}, {"werewolf12", "6", "1.0"}};

    @Test
    public void firstRunUnpacksTheBundledGamesOnce() {
        launch();
        GameManager games = new GameManager();
        waitFor("five games unpacked", () -> {
            for (String[] g : GAMES) {
                if (!games.isDownloaded(g[1], g[2]) || !HyConfigPrefs.getInstance().getBoolean("has_install_default_game" + g[0])) {
                    return false;
                }
            }
            return true;
        });
        File drawguess = new File(games.getGameDirectory("2", "1.1"));
        assertTrue(new File(drawguess, "main.js").isFile());

        for (File f : drawguess.listFiles()) {
            assertTrue(f.delete());
        }
        assertTrue(drawguess.delete());
        launch();
        AppStartTest.idleFor(500);
        assertFalse("the flag stops a second unpack", drawguess.exists());
    }

}
