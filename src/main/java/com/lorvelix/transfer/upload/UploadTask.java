/*
 * Uploads one file in two steps: it fetches a location whose JSON holds an upload_url, then puts
 * the file there, along one of two paths. start() runs the queued path, which reports to
 * UploadManager: onUploadComplete on success, and onUploadError on any lookup, parse or put
 * failure. execute() runs the direct path only when verifyChecksum is set, and that path reports
 * through resultCallback instead. progressCallback is passed to both put calls.
 */
package com.lorvelix.transfer.upload;

import com.lorvelix.transfer.TaskStatusListener;
import com.lorvelix.transfer.TransferTask;
import com.lorvelix.callback.ProgressCallback;
import com.lorvelix.callback.ResultListener;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TrackLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends TransferTask<UploadModel> {

    private static final String TAG = UploadTask.class.getSimpleName();
    /**
     * Used only by the direct path; the queued path reports to UploadManager.
     */
    private ResultListener resultCallback;
    private ProgressCallback progressCallback;
    public UploadModel model;
    /**
     * The session row id, which UploadManager uses to delete or mark the row and to spot
     * duplicates.
     */
    public long rowId;
    public String contentType = null;
    /**
     * Incremented and reset by UploadManager.retryUpload.
     */
    public int retryCount = 0;
    /**
     * No new lookup starts while this is true.
     */
    public boolean uploading = false;
    public boolean verifyChecksum;

    @Override
    protected void start(){
        if(!uploading) {
            requestLocation();
        }
    }

    private void requestLocation() {
        fetchLocation(model, new TaskStatusListener() {
            @Override
            public void onSuccess(Object res) {
                onLocationReceived((String) res);
            }
            @Override
            public void onFailure(Object stub) {
                onLocationFailed((Void) stub);
            }
            public void onLocationReceived(String res){
                Logger.info(TAG, "onTaskSuccess >>> location:" + res);
                TrackLog.log("[async upload get Location]:onTaskSuccess:" + model.sourcePath);
                try {
                    // A response without upload_url, or one that is not valid JSON, throws
                    // JSONException and is handled like a failed lookup, counting toward the retry
                    // limit.
                    String uploadUrl = new JSONObject(res).getString ("upload_url");
                    putFile(uploadUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    UploadManager.getInstance().onUploadError(UploadTask.this);
                }
            }
            public void onLocationFailed(Void stub){
                Logger.info(TAG, "onTaskFailed");
                TrackLog.log("[async upload get Location]:onTaskFailed:" + model.sourcePath);
                UploadManager.getInstance().onUploadError(UploadTask.this);
            }
        });
    }

    private void putFile(String uploadUrl) {
        Logger.info(TAG, "putLocation:" + uploadUrl);

        putToLocation(model,uploadUrl, model.sourcePath, new TaskStatusListener() {
            @Override
            public void onSuccess(Object res) {
                onPutSuccess((String) res);
            }
            @Override
            public void onFailure(Object stub) {
                onPutFailed((Void) stub);
            }
            public void onPutSuccess(String res){
                Logger.info(TAG, ">>>>> upload res suc:" + model.fileName);
                TrackLog.log("[async upload put Location]:onTaskSuccess:" + model.sourcePath);
                // The manager removes the head of its queue here, so this task must still be that
                // head.
                UploadManager.getInstance().onUploadComplete();
            }
            public void onPutFailed(Void stub){
                Logger.info(TAG, ">>>>> upload res failed:" + model.fileName);
                TrackLog.log("[async upload put Location]:onTaskFailed:" + model.sourcePath);
                UploadManager.getInstance().onUploadError(UploadTask.this);
            }
        }, progressCallback);
    }

    public void setCallbacks(ResultListener resultCallback,ProgressCallback progressCallback){
        this.resultCallback = resultCallback;
        this.progressCallback = progressCallback;
    }

    @Override
    protected void execute() {
        if (verifyChecksum) {
            uploadSync();
        }
    }

    private void uploadSync(){
        requestSyncLocation();
    }

    private void requestSyncLocation() {
        fetchLocationSync(model, new SyncResultListener() {
            @Override
            public void onSuccess(Object res) {
                // A null location fails with a null message; a response that cannot be parsed is
                // reported with the raw response as the message.
                if (res != null) {
                    Logger.info(TAG, "onRequestDone >>> sync upload location:" + res.toString());
                    try {
                        String uploadUrl = new JSONObject((String) res).getString("upload_url");
                        putFileSync(uploadUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (resultCallback != null) {
                            resultCallback.onFailure((String)res);
                        }
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onFailure(null);
                    }
                }
            }
            @Override
            public void onError(Object error) {
                if (resultCallback != null) {
                    // error is cast to String, so it must be a String or null.
                    resultCallback.onFailure((String)error);
                }
            }
        });
    }

    private void putFileSync(String url) {
        Logger.info(TAG, "putLocation:" + url);

        putToLocationSync(model,url, model.sourcePath, new SyncResultListener() {
            @Override
            public void onSuccess(Object result) {
                if (resultCallback != null) {
                    // Success passes the put's result on as a String, or null when there is none.
                    resultCallback.onSuccess(result != null ? (String)result : null);
                }
            }
            @Override
            public void onError(Object error) {
                if (resultCallback != null) {
                    resultCallback.onFailure(error != null ? (String)error : null);
                }
            }
        }, progressCallback);
    }
    /**
     * The callback shape for the direct location and put calls; both methods receive raw Objects
     * that this class casts to String.
     */
    public interface SyncResultListener {
        void onSuccess(Object result);

        void onError(Object error);
    }
}
