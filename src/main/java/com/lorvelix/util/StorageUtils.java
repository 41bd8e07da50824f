package com.lorvelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.common.prefs.HyConfigPrefs;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Local folders and files of the app, and the object ids under which files are uploaded.
 * Every folder path returned ends with "/" and exists, except getUserVoiceDir, whose callers add
 * the separator.
 */
public class StorageUtils {
    private static final String TAG = StorageUtils.class.getSimpleName();

    /** getDir type of the files carried by chat messages. */
    public static final int DIR_MESSAGE = 1;

    // ---------------------------------------------------------------- folders

    /**
     * The folder of the installed games: bundled games are unpacked here and GameManager looks
     * for "<id>_<version>" folders and its download temp file here.
     */
    public static String getRootDir() {
        return ensureDir(getBasePath() + "games/");
    }

    /**
     * Same folder as getRootDir, so the bundled games are found where GameManager looks.
     */
    public static String getGameRootPath() {
        return getRootDir();
    }

    public static String getCachePath() {
        Context context = QDApplication.getAppContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return ensureDir(dir.getAbsolutePath() + "/");
    }

    public static String getImageDir() {
        return ensureDir(getBasePath() + "image/");
    }

    /**
     * Where the picture viewer saves images the user keeps.
     */
    public static String getSaveDir() {
        File dir = QDApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            return ensureDir(getBasePath() + "pictures/");
        }
        return ensureDir(dir.getAbsolutePath() + "/");
    }

    /**
     * DIR_MESSAGE holds the media of received chat messages.
     */
    public static String getDir(int type) {
        return ensureDir(getBasePath() + (type == DIR_MESSAGE ? "message/" : "other/"));
    }

    public static String getTeamCoverDir() {
        return ensureDir(getBasePath() + "team_cover/");
    }

    /**
     * The voice folder of one user, without a trailing separator.
     */
    public static String getUserVoiceDir(String jid) {
        String dir = getBasePath() + "voice/" + CharUtil.toFileName(jid);
        new File(dir).mkdirs();
        return dir;
    }

    // ---------------------------------------------------------------- files

    /**
     * A new file path for a voice message the user records. It lies in the voice folder of
     * AudioRecorderManager, so the chat player takes it as a full path.
     */
    public static String getVoiceFilePath(String jid) {
        return AudioRecorderManager.getVoiceDir() + CharUtil.toFileName(jid) + "_"
                + System.currentTimeMillis() + AudioRecorderManager.getVoiceSuffix();
    }

    /**
     * The local copy of a chat image, where received message media are written.
     */
    public static String getThumbPath(String msgId) {
        return getDir(DIR_MESSAGE) + CharUtil.toFileName(msgId);
    }

    /**
     * The one file an image is copied to before it is handed to a share target.
     */
    public static String getShareImagePath() {
        return getCachePath() + "share_image.jpg";
    }

    /**
     * Creates the parent folders and removes an old file at path.
     */
    public static void prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (file.exists()) {
            deleteFile(file);
        }
    }

    /**
     * The base name without folders and extension: "/a/b/c.jpg" gives "c". Null for null.
     */
    public static String extractName(String filename) {
        if (filename == null) {
            return null;
        }
        String name = filename.substring(filename.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name;
    }

    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = dst.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            Logger.warn(TAG, "copy failed: " + src + " -> " + dst);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Writes data to dir + name, creating dir first; false on failure.
     */
    public static boolean writeFile(String dir, String name, byte[] data) {
        OutputStream out = null;
        try {
            new File(dir).mkdirs();
            out = new FileOutputStream(new File(dir, name));
            if (data != null) {
                out.write(data);
            }
            return true;
        } catch (IOException e) {
            Logger.warn(TAG, "write failed: " + dir + name);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * The whole content of the file, or null when it cannot be read.
     */
    public static byte[] readBytes(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int len;
            while (offset < data.length && (len = in.read(data, offset, data.length - offset)) != -1) {
                offset += len;
            }
            return data;
        } catch (IOException e) {
            Logger.warn(TAG, "read failed: " + path);
            return null;
        } finally {
            close(in);
        }
    }

    public static byte[] readFileBytes(String path) {
        return readBytes(path);
    }

    /**
     * PNG when the path ends with ".png", JPEG otherwise; quality 0..100 applies to JPEG.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            prepareFile(path);
            out = new FileOutputStream(path);
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Logger.warn(TAG, "save bitmap failed: " + path);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Empties the folder at path and keeps the folder; a plain file at path is deleted.
     */
    public static void clearDir(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir.delete();
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    public static void savePhoneNumber(String phoneNumber) {
        HyConfigPrefs.getInstance().putString("phone_number", phoneNumber);
    }

    // ---------------------------------------------------------------- upload object ids

    /**
     * A new object id for a file the user uploads: the jid, "/", then 32 random hex digits, so
     * every call gives a different id.
     */
    public static String generateFileKey(String jid) {
        return jid + "/" + UUID.randomUUID().toString().replace("-", "");
    }

    public static String getUploadKey(String jid) {
        return generateFileKey(jid);
    }

    public static String getAvatarPath(String jid) {
        return generateFileKey(jid);
    }

    public static String getStoragePath(String jid) {
        return generateFileKey(jid);
    }

    public static String getUserDir(String jid) {
        return generateFileKey(jid);
    }

    // ---------------------------------------------------------------- helpers

    private static String getBasePath() {
        Context context = QDApplication.getAppContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    private static String ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.warn(TAG, "cannot create " + path);
        }
        return path;
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }
}
