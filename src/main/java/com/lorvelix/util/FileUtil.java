package com.lorvelix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * Copies the file at srcPath to dstPath. With unzip, srcPath is a zip archive whose entries
     * are unpacked into the folder dstPath instead (a downloaded game). Returns false on failure.
     */
    public static boolean copyFile(String srcPath, String dstPath, boolean unzip) {
        InputStream in = null;
        try {
            in = new FileInputStream(srcPath);
            if (unzip) {
                extractZip(in, dstPath, true);
                return true;
            }
            return StorageUtils.copyFile(new File(srcPath), new File(dstPath));
        } catch (IOException e) {
            Logger.warn(TAG, "copy failed: " + srcPath + " -> " + dstPath + ": " + e.getMessage());
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Unpacks the zip stream into the folder dir, creating it and every sub-folder. With
     * overwrite, files already there are replaced; without it they are kept. Entries whose path
     * would leave dir are skipped. The stream is not closed.
     */
    public static void extractZip(InputStream in, String dir, boolean overwrite) throws IOException {
        File root = new File(dir);
        if (!root.exists() && !root.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        while ((entry = zip.getNextEntry()) != null) {
            File target = new File(root, entry.getName());
            if (!target.getCanonicalPath().startsWith(rootPath)) {
                Logger.warn(TAG, "skip entry outside target: " + entry.getName());
                continue;
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            if (target.exists() && !overwrite) {
                continue;
            }
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(target);
            try {
                int len;
                while ((len = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
            zip.closeEntry();
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }
}
