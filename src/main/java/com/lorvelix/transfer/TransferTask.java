package com.lorvelix.transfer;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import com.lorvelix.callback.ProgressCallback;
import com.lorvelix.callback.RequestListener;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.acl.AclUtils;
import com.lorvelix.network.http.data.TaskRequest;
import com.lorvelix.network.http.upload.ProgressHttpHelper;
import com.lorvelix.session.UserSession;
import com.lorvelix.transfer.upload.UploadModel;
import com.lorvelix.transfer.upload.UploadTask;
import com.lorvelix.urls.UrlConfig;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * Talks to the storage server. An upload first asks for a location (a JSON reply holding
 * "upload_url"), then PUTs the file there. A download asks downloads/&lt;id&gt; for its location (the
 * 302 target), then GETs the file from it. Every request runs on the HTTP client's threads, and
 * the listeners are called there.
 */
public abstract class TransferTask<M extends TransferModel> {

    private static final String TAG = TransferTask.class.getSimpleName();

    protected abstract void execute();

    protected void start() {
        execute();
    }

    /**
     * For an upload, the signed POST uploads/&lt;id&gt;?file_type=&lt;type&gt; whose reply body is passed on;
     * for a download, the Location of downloads/&lt;id&gt;. A failure is reported as onFailure(null).
     */
    protected void fetchLocation(M model, final TaskStatusListener<String, Void> listener) {
        if (model instanceof UploadModel) {
            send(RestClient.buildClientWithAuth(true), buildLocationRequest((UploadModel) model), new TaskStatusListener<String, String>() {
                @Override
                public void onSuccess(String result) {
                    listener.onSuccess(result);
                }

                @Override
                public void onFailure(String error) {
                    listener.onFailure(null);
                }
            });
        } else {
            new TaskRequest().queryTaskStatus(MediaFileEngine.getDownloadUrl(model.fileName, model.fileType), listener);
        }
    }

    /**
     * PUTs the file at path to url, reporting the bytes sent to progressCallback. A failure is
     * reported as onFailure(null).
     */
    protected void putToLocation(UploadModel model, String url, String path, final TaskStatusListener<String, Void> listener,
                                 ProgressCallback progressCallback) {
        send(RestClient.buildClientWithAuth(false), buildPutRequest(model, url, path, progressCallback), new TaskStatusListener<String, String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(String error) {
                listener.onFailure(null);
            }
        });
    }

    /**
     * Same request as fetchLocation for an upload; a failure passes on the reply body or the error
     * message.
     */
    protected void fetchLocationSync(UploadModel model, UploadTask.SyncResultListener listener) {
        send(RestClient.buildClientWithAuth(true), buildLocationRequest(model), toStatusListener(listener));
    }

    /**
     * Same request as putToLocation; a failure passes on the reply body or the error message.
     */
    protected void putToLocationSync(UploadModel model, String url, String path, UploadTask.SyncResultListener listener,
                                     ProgressCallback progressCallback) {
        send(RestClient.buildClientWithAuth(false), buildPutRequest(model, url, path, progressCallback), toStatusListener(listener));
    }

    /**
     * GETs location, following redirects, and writes the body to savePath + fileName, or to the
     * path url when savePath is null. Without overwrite, an existing file counts as done at once.
     * reportProgress passes the bytes read to progressCallback. needLocation and model are not
     * needed here: the file always comes from location.
     */
    protected void downloadFile(boolean overwrite, String savePath, String fileName, boolean needLocation, String url,
                                M model, String location, boolean reportProgress,
                                ProgressCallback progressCallback, final RequestListener callback) {
        final File target = savePath != null ? new File(savePath, fileName) : new File(url);
        if (!overwrite && target.exists()) {
            if (callback != null) {
                callback.onRequestDone(null);
            }
            return;
        }
        OkHttpClient client = ProgressHttpHelper.buildProgressClient(reportProgress ? progressCallback : null);
        client.newCall(new Request.Builder().url(location).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logException(e);
                if (callback != null) {
                    callback.onRequestError(null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean saved = false;
                try {
                    if (response.isSuccessful()) {
                        saved = save(response.body(), target);
                    } else {
                        Logger.warn(TAG, "download failed: " + response.code() + " " + location);
                    }
                } finally {
                    response.close();
                }
                if (callback != null) {
                    if (saved) {
                        callback.onRequestDone(null);
                    } else {
                        callback.onRequestError(null);
                    }
                }
            }
        });
    }

    /**
     * Headers: Content-MD5 (the model's checksum, when it has one), X-Qudian-Acl (the access
     * list for its type, jids and gids) and X-Qudian-Content-Type.
     */
    private Request buildLocationRequest(UploadModel model) {
        Request.Builder builder = new Request.Builder()
                .url(UrlConfig.getStorageUrl() + "uploads/" + model.fileName + "?file_type=" + model.fileType)
                .header("X-Qudian-Acl", AclUtils.encryptJson(UserSession.getCurrentUser().jid,
                        AclUtils.buildAcl(model.fileType, model.jids, model.gids)))
                .post(RequestBody.create(null, new byte[0]));
        if (!TextUtils.isEmpty(model.checkSum)) {
            builder.header("Content-MD5", model.checkSum);
        }
        if (!TextUtils.isEmpty(model.contentType)) {
            builder.header("X-Qudian-Content-Type", model.contentType);
        }
        return builder.build();
    }

    private Request buildPutRequest(UploadModel model, String url, String path, ProgressCallback progressCallback) {
        MediaType type = TextUtils.isEmpty(model.contentType) ? null : MediaType.parse(model.contentType);
        RequestBody body = ProgressHttpHelper.createProgressBody(RequestBody.create(type, new File(path)), progressCallback);
        return new Request.Builder().url(url).put(body).build();
    }

    /**
     * Calls onSuccess with the body of a 2xx reply, and onFailure with the body of any other
     * reply, or with the error message when no reply came.
     */
    private void send(OkHttpClient client, final Request request, final TaskStatusListener<String, String> listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logException(e);
                listener.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    Logger.logException(e);
                    listener.onFailure(e.getMessage());
                    return;
                } finally {
                    response.close();
                }
                Logger.info(TAG, request.method() + " " + request.url() + " >>> " + response.code());
                if (response.isSuccessful()) {
                    listener.onSuccess(body);
                } else {
                    listener.onFailure(body);
                }
            }
        });
    }

    private TaskStatusListener<String, String> toStatusListener(final UploadTask.SyncResultListener listener) {
        return new TaskStatusListener<String, String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(String error) {
                listener.onError(error);
            }
        };
    }

    private boolean save(ResponseBody body, File target) {
        if (body == null) {
            return false;
        }
        StorageUtils.prepareFile(target.getAbsolutePath());
        BufferedSink sink = null;
        try {
            sink = Okio.buffer(Okio.sink(target));
            sink.writeAll(body.source());
            return true;
        } catch (IOException e) {
            Logger.logException(e);
            target.delete();
            return false;
        } finally {
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
    }
}
