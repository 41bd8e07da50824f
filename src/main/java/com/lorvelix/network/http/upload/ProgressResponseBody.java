/*
 * Wraps a response body so that reading it through source() counts bytes and reports progress. The
 * buffered source is built once around a ForwardingSource that adds each read's byte count and
 * calls the callback with the total length at most once per 100 ms.
 */
package com.lorvelix.network.http.upload;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import com.lorvelix.callback.ProgressCallback;
import com.lorvelix.util.Logger;

import java.io.IOException;

public class ProgressResponseBody extends ResponseBody {
    private static final String LOG_TAG =  ProgressResponseBody.class.getSimpleName();

    private final ResponseBody body;
    private final ProgressCallback progressListener;
    /**
     * Cached, so repeated source() calls return one stream with one running count.
     */
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressCallback progressListener) {
        this.body = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {

        Logger.info(LOG_TAG, "source >>> ");
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(body.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long hasReadBytes = 0L;
            long lastUpdateMillis = 0L;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                hasReadBytes += bytesRead != -1 ? bytesRead : 0L;
                Logger.info(LOG_TAG, "totalLength >>>" + contentLength() + "; hasReadBytes >>> " + hasReadBytes);

                if (progressListener != null) {
                    long currentTime = System.currentTimeMillis();
                    // The first read always reports because lastUpdateMillis starts at 0. The
                    // final read, including the -1 at end of stream, is skipped if it falls within
                    // 100 ms of the last report.
                    if(currentTime - lastUpdateMillis > 100){
                        lastUpdateMillis = currentTime;
                        // contentLength() may be -1 when the length is unknown, so callbacks can
                        // receive -1 as the total.
                        progressListener.onProgress(contentLength(), (int)hasReadBytes);
                    }

                }
                return bytesRead;
            }
        };
    }
}
