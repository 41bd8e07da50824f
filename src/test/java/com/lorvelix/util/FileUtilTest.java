package com.lorvelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvelix.game.GameManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unpacking a game package, and where unpacked games are looked for. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    private static ByteArrayInputStream zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void extractsFoldersOverwritesOnRequestAndKeepsEntriesInside() throws Exception {
        File dir = new File(Files.createTempDirectory("zip").toFile(), "game/a");
        FileUtil.extractZip(zip("img/", "", "img/x/p.txt", "one", "index.html", "old"), dir.getPath(), true);
        assertTrue(new File(dir, "img").isDirectory());
        assertEquals("one", read(new File(dir, "img/x/p.txt")));

        FileUtil.extractZip(zip("index.html", "new"), dir.getPath(), false);
        assertEquals("old", read(new File(dir, "index.html")));
        FileUtil.extractZip(zip("index.html", "new"), dir.getPath(), true);
        assertEquals("new", read(new File(dir, "index.html")));

        FileUtil.extractZip(zip("../evil.txt", "x", "../../a2/evil.txt", "x", "ok.txt", "y"), dir.getPath(), true);
        assertFalse(new File(dir.getParentFile(), "evil.txt").exists());
        assertFalse(new File(dir.getParentFile().getParentFile(), "a2/evil.txt").exists());
        assertEquals("y", read(new File(dir, "ok.txt")));
    }

    @Test
    public void bundledGamesAreUnpackedWhereGameManagerLooks() throws Exception {
        GameManager games = new GameManager();
        FileUtil.extractZip(zip("index.html", "g"), StorageUtils.getGameRootPath() + "12_3", true);
        assertEquals(new File(StorageUtils.getGameRootPath()).getCanonicalPath(),
                new File(games.getGameDirectory("12", "3")).getParentFile().getCanonicalPath());
        assertEquals("g", read(new File(games.getGameDirectory("12", "3"), "index.html")));
        assertFalse(games.isDownloaded("12", "3"));
        games.createMarkerFile("12", "3");
        assertTrue(games.isDownloaded("12", "3"));
    }
}
