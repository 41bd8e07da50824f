/*
 * Decodes HTTP responses for its request subclasses and sends each outcome to one of two
 * listeners, with a TaskStatusListener taking precedence in every callback. runCall enqueues the
 * Retrofit call. A task listener sees only the raw status: the Location header on 302, the body on
 * 200, and otherwise an error. Without one, the body is decrypted when a key is set and parsed as
 * JSON. Its result, reason, code and message are kept in instance fields, which choose between
 * onRequestDone and onRequestError and are later read through the getters.
 */
package com.lorvelix.network.http.data;

import android.text.TextUtils;

import okhttp3.ResponseBody;

import com.lorvelix.transfer.TaskStatusListener;
import com.lorvelix.callback.RequestListener;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.error.HttpException;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.util.Logger;
import com.lorvelix.util.Rc4Cipher;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseRequest {
    /**
     * Holds the runtime subclass name, so decode and error logs show, for example, GameRequest,
     * while TAG_BASE labels the call lifecycle logs.
     */
    protected String TAG = getClass().getSimpleName();

    private final static String TAG_BASE = BaseRequest.class.getSimpleName();

    private String mRequestPath;
    /**
     * When non-empty, response bytes are decrypted with this key before JSON parsing;
     * DispatchRequest sets it.
     */
    private String mRc4Key;
    private String mResponseData = null;
    /**
     * The result field of the last parsed body; it is null after a decode that produced no JSON.
     */
    private String mResult;
    /**
     * The reason field, or, when that is empty at error time, the text HttpException derives from
     * mErrCode and mErrMsg.
     */
    private String mResponseDesc;

    /**
     * Filled from code and message only when a body parses as JSON, so otherwise they keep values
     * from an earlier response; optInt yields 0 for a missing code.
     */
    private int mErrCode;
    private String mErrMsg;

    private RequestListener mOnNetworkListener = null;
    private TaskStatusListener<String, Void> mOnTaskStatusListener = null;

    public DownloadProxy mDownloadProxy;

    protected void setRc4Key(String key) {
        mRc4Key = key;
    }

    public String getRc4Key() {
        return mRc4Key;
    }

    protected void setOnNetworkListener(RequestListener onNetworkListener) {
        mOnNetworkListener = onNetworkListener;
    }

    public RequestListener getOnNetworkListener() {
        return mOnNetworkListener;
    }

    protected void setOnTaskStatusListener(TaskStatusListener<String, Void> onTaskStatusListener) {
        mOnTaskStatusListener = onTaskStatusListener;
    }

    public TaskStatusListener<String, Void> getOnTaskStatusListener(){
        return mOnTaskStatusListener;
    }

    public interface DownloadProxy {

    }

    public BaseRequest(){}

    public void runCall(Call<ResponseBody> call){
        Logger.info(TAG_BASE, "runCall");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.info(TAG_BASE, "onFailure");
                // A transport failure carries no server text: the task listener gets
                // onError(null), and otherwise the error is built from whatever fields earlier
                // decoding left, which are 0 and null on a fresh instance.
                if(getOnTaskStatusListener() != null)
                    getOnTaskStatusListener().onError(null);
                else
                    parseResponseError();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    parseRequestDone(response.isSuccessful(), response);
                }catch (Exception e){
                    // An exception while reading or parsing, such as an IOException from bytes(),
                    // is reported through the same error path instead of escaping the callback.
                    Logger.logException(e);
                    if(getOnTaskStatusListener() != null)
                        getOnTaskStatusListener().onError(null);
                    else
                        parseResponseError();
                }
            }
        });
    }

    private void parseRequestDone(boolean successful, Response<ResponseBody> response) throws Exception{
        int code = response.code();
        // In task mode only the status code matters; the successful flag is not consulted, and the
        // 200 body is passed on without decryption.
        if(getOnTaskStatusListener() != null){
            if(code == 302){
                String location = response.headers().get("Location");
                if(TextUtils.isEmpty(location))
                    location = response.headers().get("location");
                Logger.info(TAG_BASE, "location:"+location);
                getOnTaskStatusListener().onSuccess(location);
            }else if(code == 200){
                getOnTaskStatusListener().onSuccess(response.body().string());
            }else{
                getOnTaskStatusListener().onError(null);
            }
        }else{
            if(successful){
                ResponseBody result = response.body();
                // A null body skips decoding, so mResult and mResponseData keep whatever an
                // earlier response on this instance set.
                if(result !=  null)
                    setResponseData(result.bytes());
                // For example, {"result":"ok"} and a body with no result key (which decodes to
                // "sx") both reach onRequestDone, while {"result":"fail"} goes to the error path.
                if(isResponseOk()){
                    if(getOnNetworkListener() != null)
                        getOnNetworkListener().onRequestDone(this);
                }else if(isResponseSX()){
                    if(getOnNetworkListener() != null)
                        getOnNetworkListener().onRequestDone(this);
                }else{
                    parseResponseError();
                }
            }else{
                ResponseBody errorResult = response.errorBody();
                if(errorResult != null)
                    setResponseData(errorResult.bytes());
                parseResponseError();
            }
        }
    }

    private void parseResponseError(){
        Logger.info(TAG, "mErrCode:"+mErrCode+";mErrMsg:"+ mErrMsg);
        // A reason taken from the body is kept as it is. Only when it is empty is text derived;
        // for example, code 401 and message "x" give HttpException.getErrorMessage(401, "x").
        if (TextUtils.isEmpty(getErrorMsg())) {
            handleErrorMsg(mErrCode, mErrMsg);
        }
        if(getOnNetworkListener() != null)
            getOnNetworkListener().onRequestError(this);
    }

    private void setResponseData(byte[] responseData) {
        mResponseData = decodeResponseData(responseData);
    }

    public String getResponseData() {
    	return mResponseData;
    }

    public JSONObject getJsonData() {
    	JSONObject json = null;
        try {
			// Parses the stored text again on every call; a null or invalid mResponseData throws
			// inside the try, so the method returns null.
			json = new JSONObject(mResponseData);
		} catch (Exception e) {
		}
        return json;
    }

    private boolean isResponseOk() {
        return mResult != null && "ok".equals(mResult);
    }

    private boolean isResponseSX() {
        return mResult != null && "sx".equals(mResult);
    }

    // Decrypts the body, falling back to the default key; returns the text only when it parsed as JSON.
    private String decodeResponseData(byte[] responseData) {
    	String decoded = null;
        // Cleared first, so a body that never parses leaves mResult null, which neither
        // isResponseOk nor isResponseSX accepts.
        mResult = null;
        if (responseData != null) {
        	String response = null;
        	byte[] newResponseData;
        	JSONObject rootJson = null;
        	if(!TextUtils.isEmpty(getRc4Key()))
        		newResponseData = Rc4Cipher.decrypt(responseData, getRc4Key());
        	else
        		newResponseData = responseData;
			try {
				response = new String(newResponseData);
                RestClient.logResponse(response);
				rootJson = new JSONObject(response);
			} catch (JSONException e) {
				Logger.info(TAG, "no succ key");
				// The retry decrypts the original bytes, not the output of the first attempt, with
				// the protocol default key.
				if(!TextUtils.isEmpty(getRc4Key()))
	        		newResponseData = Rc4Cipher.decrypt(responseData, Protocol.getDefaultKey());
	        	else
	        		newResponseData = responseData;
                try {
    				response = new String(newResponseData);
    				if(!TextUtils.isEmpty(response)) {
                        RestClient.logResponse(response);
                        rootJson = new JSONObject(response);
                        Logger.info(TAG, rootJson.toString());
    				}
    			} catch (JSONException e1) {
    				e1.printStackTrace();
    			}
			}

            if (rootJson != null) {
                Logger.info(TAG, "json >>> " + rootJson.toString());
            	// A missing result key defaults to "sx", so JSON without it still counts as
            	// success.
            	mResult = rootJson.optString("result", "sx");
            	mResponseDesc = rootJson.optString("reason");

            	mErrCode = rootJson.optInt("code");
            	mErrMsg = rootJson.optString("message");
                Logger.info(TAG, "json message >>> " + mErrMsg);
                decoded = response;
            }
        }
        return decoded;
   }


    public int getErrorCode(){
        return mErrCode;
    }

    public String getErrorMsg(){
        return mResponseDesc;
    }

    private void handleErrorMsg(int mErrCode, String mErrMsg){
        mResponseDesc = HttpException.getErrorMessage(mErrCode, mErrMsg);
        Logger.info(TAG, "mResponseDesc >>> " + mResponseDesc);
    }


}
