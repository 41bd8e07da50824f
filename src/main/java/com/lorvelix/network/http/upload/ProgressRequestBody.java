/*
 * Wraps a request body so that its bytes pass through a counting sink while OkHttp writes them.
 * Content type and length come from the wrapped body. writeTo resets the count, wraps the given
 * sink in ProgressSink and buffers it, and ProgressSink reports the running total to the callback
 * at most once per 100 ms.
 */
package com.lorvelix.network.http.upload;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import com.lorvelix.callback.ProgressCallback;
import com.lorvelix.util.Logger;

import java.io.IOException;

public class ProgressRequestBody extends RequestBody {
    private static final String LOG_TAG =  ProgressRequestBody.class.getSimpleName();

    private RequestBody body;
    private ProgressCallback progressListener;
    private ProgressSink sink;
    /**
     * Shared with ProgressSink and reset on each writeTo, so a body written again starts counting
     * from zero.
     */
    private long bytesWritten = 0L;

    public ProgressRequestBody(RequestBody body, ProgressCallback progressListener) {
        this.body = body;
        this.progressListener = progressListener;

        Logger.info(LOG_TAG, "ProgressRequestBody()");
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        // Returns -1 when the wrapped body reports an unknown length or throws.
        long contentLength = -1L;
        try {
            contentLength = body.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        Logger.info(LOG_TAG, "writeTo >>>> ");
        if(sink == null){
            Logger.info(LOG_TAG, "sink is null >>>> ");

        }else{
            Logger.info(LOG_TAG, "sink is not null >>>> ");
        }
        bytesWritten = 0L;
        this.sink = new ProgressSink(sink);
        BufferedSink ss = Okio.buffer(this.sink);
        // 写入
        try {
            body.writeTo(ss);
            // 必须调用flush，否则最后一部分数据可能不会被写入
            ss.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging, so OkHttp still fails the call.
            throw e;
        }
    }

    private final class ProgressSink extends ForwardingSink {

        private long lastUpdateMillis = 0L;

        public ProgressSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount)  throws IOException{
            // Once the count equals the length, later writes pass straight through without
            // counting or callbacks; with a length of -1 this check never matches.
            if(bytesWritten == contentLength()){
                super.write(source, byteCount);
                return;
            }
            bytesWritten += byteCount;
            Logger.info(LOG_TAG, "bytesWritten >>>" + bytesWritten + ";total >>>>" + contentLength());
            if (progressListener != null) {
                long currentTime = System.currentTimeMillis();
                // The first write always reports, since lastUpdateMillis starts at 0. For 1000
                // bytes written in chunks of 600 and 400 within 100 ms, only 600 is reported.
                if(currentTime - lastUpdateMillis > 100){
                    lastUpdateMillis = currentTime;
                    // 回调上传接口
                    progressListener.onProgress(contentLength(), (int) bytesWritten);
                }

            }
            super.write(source, byteCount);
        }
    }


}
