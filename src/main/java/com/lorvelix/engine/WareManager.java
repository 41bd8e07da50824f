/*
 * Loads ware lists from three WareApi endpoints (a building, a company, or all wares) and adapts
 * each UICallBack answer to the caller's NetCallback. All three follow one rule: a non-null result
 * whose isSuccess is true goes to onSuccess. Anything else goes to onFailed, with the result's
 * errorMessage or, for a null result, a fixed text. queryByType picks the endpoint from a type
 * code, and the class also reads the saved home tab from preferences.
 */
package com.lorvelix.engine;

import com.lorvelix.common.prefs.UserPrefs;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.network.http.data.WareApi;
import com.lorvelix.network.http.data.result.BaseWareResult;
import com.lorvelix.network.http.data.result.WareBuildResult;
import com.lorvelix.network.http.data.result.WareCompanyResult;

public class WareManager {

    private static final String TAG = WareManager.class.getSimpleName();
    /**
     * Volatile to support the double-checked locking in getInstance.
     */
    private static volatile WareManager instance;

    public static WareManager getInstance() {
        if (null == instance) {
            synchronized (WareManager.class) {
                if (null == instance) {
                    instance = new WareManager();
                }
            }
        }
        return instance;
    }

    // 4 查询楼，5 查询公司，其他查询全部
    public void queryByType(int type, int id, int page, int size, NetCallback<BaseWareResult, String> callback){
        // Example: type 4 with id 12 queries building 12, and type 5 with id 12 queries company
        // 12. Any other type ignores both id and page.
        if(type == 4)
            queryBuild(id, page, size, callback);
        else if(type == 5)
            queryCompany(id, page, size, callback);
        else
            queryBase(size, callback);
    }


    /**
     * callback must be non-null, since it is called without a check. A WareBuildResult is passed
     * on as a BaseWareResult, so that class must extend BaseWareResult.
     */
    public void queryBuild(int buildingID,int page, int max, final NetCallback<BaseWareResult, String> callback) {
        WareApi wareApi = new WareApi();
        wareApi.getBuildWares(buildingID, page, max, new UICallBack<WareBuildResult>() {
            @Override
            public void onUICallBack(WareBuildResult wareBuildResult) {
                handleBuildResult(wareBuildResult);
            }

            private void handleBuildResult(WareBuildResult wareBuildResult) {
                if (wareBuildResult != null && wareBuildResult.isSuccess()) {
                    callback.onSuccess(wareBuildResult);
                } else {
                    // A null result yields the fixed text, so a missing reply still reports a
                    // message instead of failing silently.
                    callback.onFailed(wareBuildResult != null ? wareBuildResult.errorMessage : "baseWareResult is null");
                }
            }
        });
    }

    public void queryCompany(int companyId, int page, int max, final NetCallback<BaseWareResult, String> callback) {
        WareApi wareApi = new WareApi();
        wareApi.getCompanyWares(companyId, page, max, new UICallBack<WareCompanyResult>() {
            @Override
            public void onUICallBack(WareCompanyResult wareCompanyResult) {
                handleCompanyResult(wareCompanyResult);
            }

            private void handleCompanyResult(WareCompanyResult wareCompanyResult) {
                if (wareCompanyResult != null && wareCompanyResult.isSuccess()) {
                    callback.onSuccess(wareCompanyResult);
                } else {
                    callback.onFailed(wareCompanyResult != null ? wareCompanyResult.errorMessage : "baseWareResult is null");
                }
            }
        });
    }

    /**
     * Takes no id and only one paging argument. The same success and failure rule as queryBuild
     * applies.
     */
    public void queryBase(int page,final NetCallback<BaseWareResult, String> callback) {
        WareApi wareApi = new WareApi();
        wareApi.getAllWares(page, new UICallBack<BaseWareResult>() {
            @Override
            public void onUICallBack(BaseWareResult baseWareResult) {
                handleBaseResult(baseWareResult);
            }

            private void handleBaseResult(BaseWareResult baseWareResult) {
                if (baseWareResult != null && baseWareResult.isSuccess()) {
                    callback.onSuccess(baseWareResult);
                } else {
                    callback.onFailed(baseWareResult != null ? baseWareResult.errorMessage : "baseWareResult is null");
                }
            }
        });
    }

    public int getSelectedHomeTab() {
        // Returns 4 when no tab has been saved under this key.
        return UserPrefs.getInstance().getInt("home_tab_selected", 4);
    }
}
