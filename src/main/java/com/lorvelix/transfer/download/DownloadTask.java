/*
 * Carries one download. The manager sets its public fields and callbacks, then either supplies a
 * location through onLocation or calls execute to look one up first. Both paths end in
 * downloadFromLocation, which passes every field, the model and the location to the inherited
 * downloadFile along with the callbacks. A failed lookup is handed to DownloadManager.handleError
 * with this task.
 */
package com.lorvelix.transfer.download;

import com.lorvelix.transfer.TaskStatusListener;
import com.lorvelix.transfer.TransferTask;
import com.lorvelix.callback.ProgressCallback;
import com.lorvelix.callback.RequestListener;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TrackLog;

public class DownloadTask extends TransferTask<DownloadModel>{

    private static final String TAG = DownloadTask.class.getSimpleName();
    private RequestListener callback;
    private ProgressCallback progressCallback;
    /**
     * Both DownloadManager entry points set this to true, and it is forwarded to downloadFile.
     */
    public boolean needLocation = false;
    public String savePath = null;
    public String fileName = null;
    public boolean overwrite = false;
    public String url = null;
    public DownloadModel model;
    /**
     * retryCount and retrying are read and reset by DownloadManager's retry logic.
     */
    public int retryCount = 0;
    public boolean retrying;

    public void setCallbacks(RequestListener checkCallback, ProgressCallback
            progressCallback) {
        this.callback = checkCallback;
        this.progressCallback = progressCallback;
    }

    public RequestListener getCallback(){
        return callback;
    }

    @Override
    protected void execute() {
        requestLocation();
    }
    protected void onLocation(String location){
        downloadFromLocation(location);
    }

    private void requestLocation() {
        Logger.info("rest", "getLocation");
        Logger.info("rest", "downloadModel >>> " + model.fileName);
        // fetchLocation reports through TaskStatusListener, and the string it returns is used as
        // the download location.
        fetchLocation(model, new TaskStatusListener() {
            @Override
            public void onSuccess(Object res) {
                onLocationReceived((String) res);
            }
            @Override
            public void onFailure(Object stub) {
                onLocationFailed((Void) stub);
            }
            public void onLocationReceived(String res) {
                Logger.info("rest", "getLocation->onTaskSuccess >>> " + res);
                TrackLog.log("[sync download get Location]:onTaskSuccess:" + model.fileName);
                downloadFromLocation(res);
            }
            public void onLocationFailed(Void stub) {
                Logger.info("rest", "getLocation->onTaskFailed >>> ");
                TrackLog.log("[sync download get Location]:onTaskFailed:" + model.fileName);
                // The task itself is passed so the manager can read its retry state and reach its
                // listener.
                DownloadManager.getInstance().handleError(DownloadTask.this);
            }
        });
    }
    private void downloadFromLocation(String location) {
        Logger.info(TAG, "downloadLocation:" + location);
        downloadFile(overwrite, savePath,fileName, needLocation,url, model, location, true, progressCallback, callback);
    }
}
