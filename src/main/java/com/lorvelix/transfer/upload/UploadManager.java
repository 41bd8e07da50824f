/*
 * Runs uploads either directly or through a single serial queue backed by upload session rows.
 * uploadTask builds a task and executes it at once. asyncUpload, uploadBatch and
 * restartUploadTasks add tasks to the queue, and each add records whether the queue was empty so
 * that checkQueue starts the head only then. The head stays queued while it uploads. UploadTask
 * calls back onUploadComplete or onUploadError, which remove it, requeue errored sessions, retry,
 * and move on to the next task. The batch listeners are shared fields that are cleared once they
 * report completion.
 */
package com.lorvelix.transfer.upload;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lorvelix.callback.ProgressCallback;
import com.lorvelix.callback.ResultListener;
import com.lorvelix.db.bean.UploadSession;
import com.lorvelix.db.dao.UGCJobDAO;
import com.lorvelix.db.dao.UploadSessionDAO;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.transfer.TransferStatus;
import com.lorvelix.util.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UploadManager {

    private static final String TAG = UploadManager.class.getSimpleName();
    private static volatile UploadManager instance;

    /**
     * A serial work list whose head is the task being uploaded or about to be. Only
     * onUploadComplete and the final-failure branch of retryUpload remove entries.
     */
    private LinkedList<UploadTask> queue = new LinkedList<UploadTask>();
    private CompletionListener completionListener;
    private ProgressListener progressListener;
    /**
     * The number of files in the last batch; the batch progress formula divides by it.
     */
    private int totalCount;
    /**
     * A snapshot of whether the queue was empty just before the latest add, so an upload already
     * running at the head is not started a second time.
     */
    private boolean idle = false;

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (UploadManager.class) {
            if (instance == null) {
                instance = new UploadManager();
            }
        }
        return instance;
    }

    public void upload(String fileName, String sourcePath, String file_type, String fileType,
                       String[] jids, String[] gids, String contentType, ResultListener callback, ProgressCallback
                               progressCallback) {
        // Goes straight to the direct path with checksum verification on; nothing is queued.
        uploadTask(fileName,sourcePath,file_type,fileType,jids,gids,contentType,callback,progressCallback,true);
    }

    public interface CompletionListener {
        void onComplete();

        void onCompleteResult(Object res);
    }

    public interface ProgressListener {
        void onProgress(int value);
    }

    public void uploadBatch(ArrayList<String> ids, ArrayList<String> paths, String
            fileType, String contentType, CompletionListener completionListener, ProgressListener
                                    progressListener) {
        List<UploadModel> modelList = new ArrayList<UploadModel>();
        // ids and paths are parallel lists: paths needs at least ids.size() entries, and the i-th
        // id becomes the file name for the i-th path.
        for (int i = 0; i < ids.size(); i++) {
            UploadModel uploadModel;
            uploadModel = new UploadModel();
            uploadModel.fileName = ids.get(i);
            uploadModel.sourcePath = paths.get(i);
            uploadModel.fileType = fileType;
            uploadModel.contentType = contentType;
            modelList.add(uploadModel);
        }
        // Set before any task is queued, because the progress callback of every task in this batch
        // divides by it.
        totalCount = ids.size();
        // Replaces any listeners left from an earlier batch.
        this.completionListener = completionListener;
        this.progressListener = progressListener;
        addModels(modelList, null, null);
    }

    public void uploadTask(String fileName, String sourcePath, String file_type, String fileType,
                       String[] jids, String[] gids, String contentType, ResultListener callback, ProgressCallback
                               progressCallback,boolean verifyChecksum) {
        UploadTask uploadTask = new UploadTask();
        UploadModel uploadModel = new UploadModel();
        uploadModel.fileName = fileName;
        uploadModel.sourcePath = sourcePath;
        // The file_type argument fills model.fileType and the fileType argument fills
        // model.contentType, while contentType is set on the task itself.
        uploadModel.fileType = file_type;
        uploadModel.contentType = fileType;
        uploadModel.jids = jids;
        uploadModel.gids = gids;
        // On this path an empty checksum ends the call: the job for sourcePath is deleted,
        // callback.onFailure(null) runs and the task never executes, so callback must be non-null
        // here.
        if (verifyChecksum) {
            uploadModel.checkSum = uploadModel.computeChecksum(uploadModel.sourcePath);

            if (TextUtils.isEmpty(uploadModel.checkSum)) {
                UGCJobDAO.delJob(sourcePath);
                callback.onFailure(null);
                return;
            }
        }
        uploadTask.model=uploadModel;
        uploadTask.contentType = contentType;
        uploadTask.verifyChecksum=verifyChecksum;
        uploadTask.setCallbacks(callback, progressCallback);
        // execute does work only because verifyChecksum is set; with it false, execute does
        // nothing.
        uploadTask.execute();
    }

    public synchronized void asyncUpload(String fileName, String sourcePath, String file_type, String fileType,
                                         String[] jids, String[] gids) {
        Logger.info(TAG, "asyncUpload");
        UploadModel uploadModel;
        uploadModel = new UploadModel();
        uploadModel.fileName = fileName;
        Logger.info(TAG, "uploadModel.fileName:" + uploadModel.fileName);
        uploadModel.sourcePath = sourcePath;
        uploadModel.fileType = file_type;
        uploadModel.contentType = fileType;
        uploadModel.jids = jids;
        uploadModel.gids = gids;

        // The model is queued with null callbacks, so the queued path reports only to this
        // manager.
        addUploadModel(uploadModel, null, null);
    }

    private synchronized void addModels(List<UploadModel> modelList, ResultListener callback,
                                        ProgressCallback progressCallback) {
        // Captured before any add, so the batch starts the queue only if nothing was queued
        // beforehand.
        idle = queue.isEmpty();
        for (UploadModel model : modelList) {
            initUploadTaskForBatch(model);
        }
        checkQueue();
    }

    /**
     * Used for restored sessions: the models keep their stored rowId and no new session row is
     * written.
     */
    private synchronized void addModelsBatch(List<UploadModel> modelList, boolean all) {
        idle = queue.isEmpty();
        for (UploadModel model : modelList) {
            enqueueModel(model, all);
        }
        checkQueue();
    }

    private synchronized void addUploadModel(UploadModel uploadModel,
                                             ResultListener callback,
                                             ProgressCallback progressCallback) {
        Logger.info(TAG, "addUploadModel");
        idle = queue.isEmpty();
        initUploadTask(uploadModel, callback, progressCallback);
        checkQueue();
    }

    /**
     * Writes a PENDING session row with a fresh checksum and queues the task only if the insert
     * returned a positive id; otherwise the model is dropped and false is returned.
     */
    private synchronized boolean initUploadTask(UploadModel uploadModel,
                                                ResultListener callback,
                                                ProgressCallback progressCallback) {
        Logger.info(TAG, "initUploadTask");
        boolean res = false;
        UploadTask uploadTask = new UploadTask();
        uploadModel.status = TransferStatus.PENDING;
        uploadModel.checkSum = uploadModel.computeChecksum(uploadModel.sourcePath);

        uploadTask.model=uploadModel;
        Logger.info(TAG, "uploadTask.uploadModel:" + uploadTask.model.toString());
        long insertedId = UploadSessionDAO.insert(uploadTask);
        if (insertedId > 0) {
            Logger.info(TAG, "insertedId:" + insertedId);
            uploadTask.rowId = insertedId;
            addUploadTaskToQueue(uploadTask);
            res = true;
        }

        return res;
    }

    private synchronized boolean initUploadTaskForBatch(UploadModel uploadModel) {
        Logger.info(TAG, "initUploadTaskForBatch");
        boolean res = false;
        UploadTask uploadTask = new UploadTask();
        uploadModel.status = TransferStatus.PENDING;
        uploadModel.checkSum = uploadModel.computeChecksum(uploadModel.sourcePath);

        uploadTask.model=uploadModel;
        // onFailure forwards the first failure in the batch to onCompleteResult and clears the
        // listener, so later completion calls find it null.
        uploadTask.setCallbacks(new ResultListener() {
            @Override
            public void onSuccess(Object res) {
            }

            @Override
            public void onFailure(Object res) {
                if (completionListener != null) {
                    completionListener.onCompleteResult(res);
                    completionListener = null;
                }
            }
        }, new ProgressCallback() {
            @Override
            public void onProgress(long total, int curPos) {
                if (progressListener != null) {
                    int remain = queue.size();
                    // Finished tasks count as whole shares and the running task adds its fraction.
                    // Example: totalCount 4, queue size 2 and curPos 50 of total 100 give
                    // (4-2)*100/4 = 50, plus 50*100/100/4 = 12 by long division, so the result is
                    // 62.
                    int progress = (int) ((totalCount - remain) * 100 / totalCount + curPos * 100 / total / totalCount);
                    Logger.error("Upload_Batch", "======curPos:" + curPos + ",total:" + total + ",progress:" + progress);
                    progressListener.onProgress(progress);
                }
            }
        });
        Logger.info(TAG, "uploadTask.uploadModel:" + uploadTask.model.toString());
        long insertedId = UploadSessionDAO.insert(uploadTask);
        if (insertedId > 0) {
            Logger.info(TAG, "insertedId:" + insertedId);
            uploadTask.rowId = insertedId;
            addUploadTaskToQueue(uploadTask);
            res = true;
        }

        return res;
    }

    /**
     * Queues a model without writing a session row, reusing the model's rowId.
     */
    private synchronized void enqueueModel(UploadModel model, boolean all) {
        UploadTask uploadTask = new UploadTask();
        uploadTask.rowId = model.rowId;
        uploadTask.model=model;
        Logger.info(TAG, "uploadTask.uploadModel:" + uploadTask.model.toString());
        addUploadTaskToQueue(uploadTask);
    }

    private synchronized void addUploadTaskToQueue(UploadTask task) {
        Logger.info(TAG, "addUploadTaskToQueue");
        queue.addLast(task);
    }

    public synchronized void checkQueue() {
        // In any other case nothing is started; the completion listener fires and is cleared only
        // when the queue is empty.
        if (idle && !queue.isEmpty()) {
            Logger.info(TAG, "onUploadPre!");
            startUpload();
        } else {
            Logger.info(TAG, "upload queue is empty!");
            if(completionListener!=null && queue.isEmpty()) {
                completionListener.onComplete();
                completionListener = null;
            }
        }
    }

    public synchronized void startUpload() {
        Logger.verbose(TAG, "onUploadStart:" + queue.size());
        UploadTask task = queue.peek();
        // Only the head is ever started; a head with an empty sourcePath is not started and is
        // dropped so the queue moves on.
        if (task != null && !task.uploading && !TextUtils.isEmpty(task.model.sourcePath)) {
            Logger.info(TAG, "task is not null!");
            task.start();
        } else {
            Logger.info(TAG, "upload file source path is null!");
            // A head already marked uploading is neither started nor dropped.
            if (task != null && !task.uploading) {
                onUploadComplete();
            }
        }
    }

    /**
     * Must run only while the finished task is at the head: the head is polled and its session row
     * deleted without checking which task finished.
     */
    public synchronized void onUploadComplete() {
        UploadTask task = queue.pollFirst();
        Logger.info(TAG, "upload complete header task id:" + task.rowId);
        UploadSessionDAO.deleteRecordById(task.rowId);
        // Every session the DAO reports as errored and not already queued is appended to the tail,
        // so earlier failures get another attempt.
        List<UploadSession> sessionList = UploadSessionDAO.queryAllErrorTask();
        List<UploadModel> list = new ArrayList<UploadModel>();
        for (UploadSession session : sessionList) {
            UploadModel model = new UploadModel();
            model.loadFromSession(session);
            list.add(model);
        }
        for (UploadModel model : list) {
            if (!isQueued(model.rowId)) {
                enqueueModel(model, true);
            }
        }
        // With an empty queue the run ends: completion fires and progress is forced to 100, and
        // each listener is then cleared.
        if (!queue.isEmpty()) {
            uploadNext();
        } else {
            if(completionListener!=null){
                completionListener.onComplete();
                completionListener=null;
            }
            if (progressListener!=null){
                progressListener.onProgress(100);
                progressListener=null;
            }
        }
    }

    private synchronized void uploadNext() {
        startUpload();
    }

    /**
     * A linear scan by rowId that keeps a requeued session from being queued twice.
     */
    private synchronized boolean isQueued(long rowId) {
        for (UploadTask t : queue) {
            if (t.rowId == rowId) {
                return true;
            }
        }
        return false;
    }

    public void onUploadError(UploadTask task) {
        retryUpload(task);
    }

    // Retries up to three times, two seconds apart, then marks the head task as failed and reports
    // onCompleteResult(null) once.
    private void retryUpload(UploadTask task) {
        // The post-increment means counts 0, 1 and 2 retry and count 3 gives up; the sleep blocks
        // the calling thread for two seconds.
        if (task.retryCount++ < 3) {
            SystemClock.sleep(2000L);
            if (!queue.isEmpty()) {
                Logger.info(TAG, "upload retry-->" + task.retryCount);
                // Restarts whatever is at the head, which is expected to be this task because the
                // head stays queued while it uploads.
                startUpload();
            }
        } else {
            Logger.info(TAG, "upload complete and failed");
            task.retryCount = 0;
            if (completionListener != null) {
                completionListener.onCompleteResult(null);
                completionListener = null;
            }
            // The lock covers only the remove-and-advance step; the sleep and the listener call
            // above run without it.
            synchronized (this) {
                if (!queue.isEmpty()) {
                    UploadTask uTask = queue.pollFirst();
                    Logger.info(TAG, "uploadRetry task equals:" + (task.rowId == uTask.rowId));
                    // The removed head's session is marked FAILED rather than deleted as it is
                    // after a success.
                    UploadSessionDAO.updateTaskStatusById(TransferStatus.FAILED, uTask.rowId);
                }
                Logger.info(TAG, "upload complete and failed queue size:" + queue.size());
                if (!queue.isEmpty()) {
                    uploadNext();
                }
            }
        }
    }

    /**
     * Restores stored sessions into the queue, only when the queue is empty, querying the database
     * through BackgroundTask.
     */
    public void restartUploadTasks() {
        Logger.info(TAG, "restartUploadTask");
        if (queue.isEmpty()) {
            new BackgroundTask() {
                List<UploadSession> queryModels = null;

                @Override
                protected void doInBackground() {
                    // Checked again because tasks may have been queued since the outer check.
                    if (queue.isEmpty()) {
                        queryModels = UploadSessionDAO.queryAllTask();
                    }
                }

                @Override
                protected void onTimeout() {
                    // Checked once more before adding, so restored sessions are not queued on top
                    // of tasks added meanwhile; addModelsBatch keeps each stored rowId instead of
                    // inserting new rows.
                    if (queue.isEmpty() && queryModels!=null && !queryModels.isEmpty()) {
                        Logger.info(UploadManager.class.getSimpleName(), "queryModels size:" + queryModels
                                .size());
                        List<UploadModel> list = new ArrayList<UploadModel>();
                        if (!queryModels.isEmpty()) {
                            for (int i = 0; i < queryModels.size(); i++) {
                                UploadSession session = queryModels.get(i);
                                UploadModel model = new UploadModel();
                                model.loadFromSession(session);
                                list.add(model);
                            }
                            addModelsBatch(list, true);
                        }
                    }
                }
            }.submit();
        }
    }
}
