/*
 * Routes a finished request to a NetCallback, producing the success value S from the response body
 * and the failure value F from error details. A non-empty body becomes the raw string when S is
 * String, otherwise Gson parses it into S. An empty body, a body that looks like a business error,
 * a parse failure or a transport error all go through onFaile. That method shapes F from the two
 * class objects given at construction.
 */
package com.lorvelix.components.common.network;

import android.text.TextUtils;
import android.util.Log;

import com.lorvelix.callback.RequestListener;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.network.http.data.BaseRequest;
import com.lorvelix.util.Logger;
import com.google.gson.Gson;

public class CommonNetWorkListener<S, F> implements RequestListener {

    private NetCallback<S, F> mCallback;
    private Class<F> mFClass;
    private Class<S> mSClass;

    public CommonNetWorkListener(NetCallback<S, F> callback, Class<S> sClass, Class<F> fClass) {
        this.mCallback = callback;
        this.mFClass = fClass;
        this.mSClass = sClass;
    }

    @Override
    public void onRequestError(BaseRequest request) {
        onFaile(request.getErrorMsg(), request);
    }

    @Override
    public void onRequestDone(BaseRequest request) {
        if (request != null && !TextUtils.isEmpty(request.getResponseData())) {
            Gson gson = new Gson();
            Logger.debug(request.getResponseData());
            // This is a plain substring test: any body containing "fail", "code" and "ret"
            // anywhere, such as {"ret":"fail","code":1}, counts as an error. The request's error
            // message is passed on, not the body text.
            if (request.getResponseData().contains("fail") &&
                    request.getResponseData().contains("code") &&
                    request.getResponseData().contains("ret")) {
                //上面是如果业务上返回的结果错误，就直接返回错误
                onFaile(request.getErrorMsg(), request);
            } else {
                // Parsing happens only when a callback is set, so without one the body is never
                // read.
                if (mCallback != null) {
                    try {
                        S result = null;
                        if (mSClass == String.class) {
                            result = (S) request.getResponseData();
                        } else {
                            // Any Gson failure lands in the catch below, so a malformed body
                            // reaches onFailed rather than onSuccess.
                            result = gson.fromJson(request.getResponseData(), mSClass);
                        }
                        mCallback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFaile("parse exception" + e.getMessage(), request);
                    }
                }
            }
        } else {
            onFaile("data null", request);
            Log.w("onRequestDone", "null");
        }
    }

    public void onRequestCancel(BaseRequest request) {

    }

    /**
     * Shapes the failure by F: String receives errorMsg as is, and a BaseResult type gets a new
     * instance filled from the request. Every other type, or an instance that cannot be built,
     * yields null.
     */
    private void onFaile(String errorMsg, BaseRequest request) {
        if (mCallback != null) {
            if (mFClass == String.class) {
                mCallback.onFailed((F) errorMsg);
            } else if (BaseResult.class.isAssignableFrom(mFClass)) {
                //代表F是BaseResult或其子类
                try {
                    // Needs a no-argument constructor. When request is null, reading it below
                    // throws inside this try, so the callback receives null.
                    BaseResult baseResult = (BaseResult) mFClass.newInstance();
                    baseResult.errorMessage = request.getErrorMsg();
                    baseResult.errorCode = request.getErrorCode();
                    // ret carries the text passed to this method, while errorMessage and errorCode
                    // come from the request.
                    baseResult.ret = errorMsg;
                    mCallback.onFailed((F) baseResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    mCallback.onFailed(null);
                }
            } else {
                mCallback.onFailed(null);
            }
        }
    }
}
