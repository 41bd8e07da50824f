/*
 * Lets the user choose or create a building that belongs to one company. loadAll fetches the
 * company's buildings and caches them, filter runs a keyword search, and both pass the build_name
 * values to the listener in list order. select maps a chosen name back to a BuildInfo by its index
 * in whichever list produced the names, tracked by searching. search creates a building from the
 * query text and makes it the selection.
 */
package com.lorvelix.happy.ui.model;

import android.text.TextUtils;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.network.http.data.result.BuildInfo;
import com.lorvelix.network.http.data.result.BuildingList;
import com.lorvelix.network.http.data.result.BuildingResult;

import java.util.ArrayList;

public class BuildingSearchModel extends SearchModel {
    private BuildInfo selected;
    private ArrayList<BuildInfo> allBuildings;
    private ArrayList<BuildInfo> searchResults;
    private ArrayList<CharSequence> names;
    private boolean searching;
    /**
     * setCompanyId also drops the cached list, so the next loadAll fetches the new company's
     * buildings.
     */
    private int companyId;

    @Override
    public Object getSelected() {
        return getSelectedBuilding();
    }

    public BuildingSearchModel(int companyId) {
        this.companyId = companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
        allBuildings = null;
    }

    public BuildInfo getSelectedBuilding() {
        return selected;
    }

    @Override
    public void search(CharSequence query) {
        // Creates a building rather than looking one up. listener is called without a null check,
        // so it must be set first.
        requestApi.createBuilding(query.toString(), companyId, new UICallBack<BuildingResult>() {
            @Override
            public void onUICallBack(BuildingResult result) {
                if (result != null && result.isSuccess()) {
                    selected = result.buildInfo;
                    listener.onFinished(true);
                } else {
                    listener.onFinished(false);
                }
            }
        });
    }

    @Override
    public void filter(CharSequence query) {
        if (TextUtils.isEmpty(query)) {
            loadAll();
        } else {
            // searching is set before the reply arrives, so a select in the meantime reads
            // searchResults.
            searching = true;
            requestApi.getBuildingListByKeyword(query.toString(), new UICallBack<BuildingList>() {
                @Override
                public void onUICallBack(BuildingList result) {
                    if (result != null && result.isSuccess()) {
                        // A failed search keeps the previous searchResults and publishes them
                        // again.
                        searchResults = result.list;
                    }
                    publishNames(searchResults);
                }
            });
        }
    }

    @Override
    public void loadAll() {
        searching = false;
        // The list is cached after the first successful fetch. A failed fetch leaves it null, so
        // the next call tries again.
        if (allBuildings == null) {
            requestApi.getBuildingListByCompany(companyId, new UICallBack<BuildingList>() {
                @Override
                public void onUICallBack(BuildingList result) {
                    if (result != null && result.isSuccess()) {
                        allBuildings = result.list;
                    }
                    publishNames(allBuildings);
                }
            });
        } else {
            publishNames(allBuildings);
        }
    }

    @Override
    public void select(CharSequence name) {
        // name must be one of the names published last. indexOf picks the first of any duplicates,
        // and a name that is not there gives -1, so get throws IndexOutOfBoundsException.
        int position = names.indexOf(name);
        if (searching) {
            selected = searchResults.get(position);
        } else {
            selected = allBuildings.get(position);
        }
    }

    private void publishNames(ArrayList<BuildInfo> list) {
        // Without a listener, names stays null and select would throw NullPointerException.
        names = null;
        if (listener != null) {
            names = new ArrayList<>();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    names.add(list.get(i).build_name);
                }
            }
            listener.onResults(names, null);
        }
    }
}
