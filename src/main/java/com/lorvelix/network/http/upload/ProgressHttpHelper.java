/*
 * Provides two progress hooks. One is a factory that wraps a request body to report upload
 * progress. The other is an OkHttp client whose interceptor wraps every response body to report
 * download progress as it is read.
 */
package com.lorvelix.network.http.upload;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.lorvelix.callback.ProgressCallback;
import com.lorvelix.network.http.RestClient;

import java.io.IOException;

public class ProgressHttpHelper {

    public static ProgressRequestBody createProgressBody(RequestBody body, ProgressCallback callback){
        return new ProgressRequestBody(body, callback);
    }

    public static OkHttpClient buildProgressClient(final ProgressCallback progressListener){
        OkHttpClient.Builder builder = RestClient.buildClient(-1L);
        builder.followSslRedirects(true);
        builder.followRedirects(true);
        // As an application interceptor it sees the final response after redirects are followed,
        // so progress covers the body actually delivered.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return  originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(),
                        progressListener)).build();
            }
        });
        return builder.build();

    }

}
