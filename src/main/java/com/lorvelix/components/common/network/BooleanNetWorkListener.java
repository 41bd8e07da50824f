/*
 * Turns a finished request into a yes-or-no result: a JSON body whose "ret" is "succ" reports
 * success as true, and anything else reports failure with a message. Every callback is skipped
 * when no NetCallback was given.
 */
package com.lorvelix.components.common.network;

import com.lorvelix.callback.RequestListener;
import com.lorvelix.network.http.data.BaseRequest;

import org.json.JSONObject;

/**
 * 网络请求返回的状态码监听
 */
public class BooleanNetWorkListener implements RequestListener {
    private NetCallback<Boolean, String> mCallback;

    public BooleanNetWorkListener(NetCallback<Boolean, String> callback) {
        this.mCallback = callback;
    }

    @Override
    public void onRequestError(BaseRequest request) {
        if (mCallback != null) {
            // The failure text is the request's own error message.
            mCallback.onFailed(request.getErrorMsg());
        }
    }

    @Override
    public void onRequestDone(BaseRequest request) {
        if (request != null && request.getResponseData() != null) {
            JSONObject object = request.getJsonData();
            if (object != null && object.has("ret")) {
                // For example, {"ret":"fail","message":"busy"} leads to onFailed("busy"), and a
                // body without "message" leads to an empty string.
                if (object.optString("ret").equals("succ")) {
                    if (mCallback != null) {
                        mCallback.onSuccess(true);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onFailed(object.optString("message"));
                    }
                }
            } else {
                if (mCallback != null) {
                    // Reached when the body cannot be read as JSON or has no "ret" key.
                    mCallback.onFailed("response null");
                }
            }
        } else {
            if (mCallback != null) {
                mCallback.onFailed("response null");
            }
        }
    }

    /**
     * Cancellation reports nothing to the callback.
     */
    public void onRequestCancel(BaseRequest request) {

    }
}
