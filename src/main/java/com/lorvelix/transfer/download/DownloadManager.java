/*
 * Keeps one process-wide manager that builds a single DownloadTask at a time and sends its
 * failures into a bounded retry loop. download and downloadByUrl replace currentTask, fill its
 * public fields and callbacks, and pass the content-type argument straight to onLocation, which
 * starts the transfer at once. start() re-runs currentTask through execute, which fetches a
 * location first. Lookup failures come back through handleError, which either retries or reports
 * onRequestError(null) to the task's listener.
 */
package com.lorvelix.transfer.download;

import android.os.SystemClock;

import com.lorvelix.callback.ProgressCallback;
import com.lorvelix.callback.RequestListener;
import com.lorvelix.util.Logger;

public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built manager.
     */
    private static volatile DownloadManager instance;
    /**
     * Only the newest task is held; each download call overwrites it, and start() and retries act
     * on whatever is here.
     */
    private DownloadTask currentTask = null;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (DownloadManager.class) {
            if (instance == null) {
                instance = new DownloadManager();
            }
        }
        return instance;
    }

    public void download(boolean overwrite,String destinationDirectory, String fileName, String
            contentType, RequestListener
                                 callback, ProgressCallback progressCallback){
        currentTask = new DownloadTask();
        currentTask.needLocation=true;
        currentTask.savePath=destinationDirectory;
        currentTask.fileName=fileName;
        currentTask.overwrite=overwrite;
        currentTask.setCallbacks(callback, progressCallback);
        // The contentType argument is handed to downloadFromLocation as the location.
        currentTask.onLocation(contentType);
    }

    public void downloadByUrl(String url, String contentType, RequestListener callback,
                              ProgressCallback progressCallback) {
        currentTask = new DownloadTask();
        currentTask.needLocation=true;
        currentTask.url=url;
        currentTask.setCallbacks(callback, progressCallback);
        currentTask.onLocation(contentType);
    }
    public void start(){
        if (currentTask!=null) {
            currentTask.execute();
        }
    }

    public void handleError(DownloadTask task) {

        // Without the retrying flag, a failure is reported once and at once, with a null error.
        if (task.retrying) {
            retryDownload(task);
        }
        else {
            RequestListener checkCallback = task.getCallback();
            if (checkCallback != null) {
                checkCallback.onRequestError(null);
            }
        }
    }

    // Retries up to three times, two seconds apart, then reports the error.
    public void retryDownload(DownloadTask task){
        if (task.retrying) {
            // The post-increment compares the old count, so counts 0, 1 and 2 retry and count 3
            // takes the else branch.
            if (task.retryCount++ < 3) {
                // Blocks the calling thread for two seconds.
                SystemClock.sleep(2000L);
                if (task!=null) {
                    Logger.info(TAG, "download retry-->" + task.retryCount);
                    // start() re-executes currentTask, the task most recently built by download or
                    // downloadByUrl.
                    start();
                }
            }
            else {
                // The count and flag are reset so that a later failure starts counting afresh.
                task.retryCount = 0;
                task.retrying = false;
                Logger.info(TAG, "download complete and failed");
                RequestListener checkCallback = task.getCallback();
                if (checkCallback != null) {
                    checkCallback.onRequestError(null);
                }
            }
        }
    }
}
