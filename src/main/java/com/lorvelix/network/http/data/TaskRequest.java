/*
 * Polls a task's status URL. The constructor builds a DynamicGetApi on getRootUrl through
 * createServiceWithTimeout. queryTaskStatus issues api.getUrl for the given url and registers a
 * TaskStatusListener instead of a network listener before handing the request to NetworkManager.
 */
package com.lorvelix.network.http.data;

import okhttp3.ResponseBody;

import com.lorvelix.urls.UrlConfig;
import com.lorvelix.network.http.NetworkManager;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.api.HttpApis.DynamicGetApi;
import com.lorvelix.transfer.TaskStatusListener;

import retrofit2.Call;

public class TaskRequest extends BaseRequest {

    private static final String TAG = TaskRequest.class.getSimpleName();
    private DynamicGetApi api;

    public TaskRequest() {
        api = RestClient.createServiceWithTimeout(UrlConfig.getRootUrl(), DynamicGetApi.class, -1l, false);
    }

    public void queryTaskStatus(String url, TaskStatusListener<String, Void> listener) {
        Call<ResponseBody> call = api.getUrl(url);
        setOnTaskStatusListener(listener);
        NetworkManager.getInstance().execute(this, call);
    }

}
