package com.lorvelix.util;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Connection and login trace. log goes to the log output; write also appends a timestamped line
 * to the trace file track.log in the cache folder.
 */
public class TrackLog {
    private static final String TAG = "TrackLog";
    private static final String FILE_NAME = "track.log";

    public static void log(String msg) {
        Logger.info(TAG, msg);
    }

    public static synchronized void write(String msg) {
        log(msg);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        FileWriter writer = null;
        try {
            writer = new FileWriter(StorageUtils.getCachePath() + FILE_NAME, true);
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Logger.warn(TAG, "write failed: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
    }
}
