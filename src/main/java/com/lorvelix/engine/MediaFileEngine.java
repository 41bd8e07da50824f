package com.lorvelix.engine;

import com.lorvelix.callback.ProgressCallback;
import com.lorvelix.callback.RequestListener;
import com.lorvelix.callback.ResultListener;
import com.lorvelix.urls.UrlConfig;
import com.lorvelix.network.http.data.BaseRequest;
import com.lorvelix.network.http.data.TaskRequest;
import com.lorvelix.transfer.TaskStatusListener;
import com.lorvelix.transfer.download.DownloadManager;
import com.lorvelix.transfer.upload.UploadManager;
import com.lorvelix.util.Logger;

import java.util.ArrayList;

public class MediaFileEngine {
    private static final String TAG = MediaFileEngine.class.getSimpleName();

    private static MediaFileEngine instance;

    private MediaFileEngine() {
    }

    public static synchronized MediaFileEngine getInstance() {
        if (null != instance) {
            return instance;
        } else {
            instance = new MediaFileEngine();
            return instance;
        }
    }

    public static String getDownloadUrl(String objectId, String fileType) {
        return buildDownloadUrl(objectId, false, fileType);
    }

    public static String getFileUrl(String objectId, boolean isLocalStorage, String fileType) {
        String url = buildDownloadUrl(objectId, isLocalStorage, fileType);
        StringBuilder stringBuilder = new StringBuilder(256);
        stringBuilder.append(url);
        if (isMessageOrAlbumType(fileType)) {
            stringBuilder.append("?file_type=" + fileType);
        }
        return stringBuilder.toString();
    }

    public static String getThumbnailUrl(String objectId, int thumbnailWidth, String fileType) {
        return UrlConfig.getStorageUrl() + "downloads/" + objectId + "?x-oss-process=image/resize,w_" + thumbnailWidth + "&file_type=" + fileType;
    }

    public static boolean isMessageOrAlbumType(String fileType) {
        return !"avatar".equals(fileType) && !"moment".equals(fileType) &&
                !"tag".equals(fileType)
                && !"background".equals(fileType) && !"blackboard".equals(fileType) &&
                !"public_message".equals(fileType) &&
                !"chatbg".equals(fileType) && !"gif".equals(fileType) &&
                ("message".equals(fileType) || "album".equals(fileType));
    }

    public static String buildDownloadUrl(String objectId, boolean isLocalStorage, String fileType) {
        String url;
        if (!isMessageOrAlbumType(fileType)) {
            url = UrlConfig.getStorageUrl();
            if (isLocalStorage) {
                if ("public_message".equals(fileType)) {
                    fileType = "message";
                }
                url = UrlConfig.getStorageUrl() + "downloads/" + objectId + "@!" + fileType + "?file_type=" + fileType;
            } else {
                url = url + "downloads/" + objectId + "?file_type=" + fileType;
            }
        } else {
            url = UrlConfig.getStorageUrl();
            if ("public_message".equals(fileType)) {
                fileType = "message";
            }

            if (isLocalStorage) {
                url = url + "downloads/" + objectId + "@!" + fileType;
            } else {
                url = url + "downloads/" + objectId;
            }
        }
        return url;
    }

    public void uploadImage(String filePath, String dir, String fileName, final ResultListener resultListener, final ProgressCallback progressCallback) {
        UploadManager.getInstance().upload(filePath, dir, fileName, "image/png", null, null, null, resultListener, progressCallback);
    }

    public void uploadImages(ArrayList<String> filePaths, ArrayList<String> title, String type, UploadManager.CompletionListener completionListener, UploadManager.ProgressListener progressListener) {
        UploadManager.getInstance().uploadBatch(filePaths, title, type, "image/png", completionListener, progressListener);
    }

    /**
     * 异步上传文件
     */
    public void uploadMsgPic(String filePath, String dir, String fileName, String[] columns, String[] values) {
        Logger.info(TAG, "uploadMsgPic:" + filePath);
        UploadManager.getInstance().asyncUpload(filePath, dir, fileName, "image/png", columns, values);
    }

    /**
     * 根据taskid -> 下载文件
     */
    public void fetchUrlAndSend(final boolean force, final String path, final String name, final String taskUrl, ProgressCallback callback, final ResultListener resultListener) {
        TaskRequest submitTaskRequest = new TaskRequest();
        Logger.info("rest", "url >>> " + taskUrl);
        submitTaskRequest.queryTaskStatus(taskUrl, new TaskStatusListener() {
            @Override
            public void onSuccess(Object o) {
                String s = (String) o;
                Logger.info("rest", "onTaskSuccess >>> " + s);
                DownloadManager.getInstance().download(force, path, name, s, new RequestListener() {
                    @Override
                    public void onRequestError(BaseRequest request) {
                        if (resultListener != null) {
                            resultListener.onFailure(null);
                        }
                    }

                    @Override
                    public void onRequestDone(BaseRequest request) {
                        if (resultListener != null) {
                            resultListener.onSuccess(null);
                        }
                    }
                }, callback);
            }

            @Override
            public void onFailure(Object o) {
                Logger.info("rest", "onTaskFailed >>> ");
                if (resultListener != null) {
                    resultListener.onFailure(null);
                }
            }
        });
    }

}
