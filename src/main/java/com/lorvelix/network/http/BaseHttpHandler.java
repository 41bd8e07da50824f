/*
 * Runs a Retrofit call through the given request's runCall, and skips it when the call is null.
 */
package com.lorvelix.network.http;

import okhttp3.ResponseBody;

import com.lorvelix.network.http.data.BaseRequest;

import retrofit2.Call;

public abstract class BaseHttpHandler {
    private static final String tag = BaseHttpHandler.class.getSimpleName();

    public BaseHttpHandler() {
    }

    public void execute(BaseRequest request, Call<ResponseBody> call) {
        if (call != null) {
            request.runCall(call);
        }
    }
}
