/*
 * Lets the user choose or create a company. loadAll fetches every company once and caches the
 * list, filter searches by keyword, and both pass company names and registered user counts to the
 * listener in list order. select maps a chosen name back to a CompanyInfo by its index in the list
 * that produced the names, tracked by searching. search creates a company from the query text and
 * makes it the selection.
 */
package com.lorvelix.happy.ui.model;

import android.text.TextUtils;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.network.http.data.result.CompanyInfo;
import com.lorvelix.network.http.data.result.CompanyList;
import com.lorvelix.network.http.data.result.CompanyResult;

import java.util.ArrayList;

public class CompanySearchModel extends SearchModel {
    private CompanyInfo selected;
    private ArrayList<CompanyInfo> allCompanies;
    private ArrayList<CompanyInfo> searchResults;
    private ArrayList<CharSequence> names;
    private boolean searching;

    @Override
    public Object getSelected() {
        return getSelectedCompany();
    }

    public CompanyInfo getSelectedCompany() {
        return selected;
    }

    @Override
    public void search(CharSequence query) {
        // Creates a company rather than looking one up, and calls listener without a null check.
        requestApi.createCompany(query.toString(), new UICallBack<CompanyResult>() {
            @Override
            public void onUICallBack(CompanyResult result) {
                if (result != null && result.isSuccess()) {
                    selected = result.companyInfo;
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
            // Set before the request, so a select made before the reply arrives indexes
            // searchResults.
            searching = true;
            requestApi.searchCompanies(query.toString(), new UICallBack<CompanyList>() {
                @Override
                public void onUICallBack(CompanyList result) {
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
        // The cache is filled only after a successful fetch, so a failure leads to a retry on the
        // next call.
        if (allCompanies == null) {
            requestApi.getCompanyList(new UICallBack<CompanyList>() {
                @Override
                public void onUICallBack(CompanyList result) {
                    if (result != null && result.isSuccess()) {
                        allCompanies = result.list;
                    }
                    publishNames(allCompanies);
                }
            });
        } else {
            publishNames(allCompanies);
        }
    }

    @Override
    public void select(CharSequence name) {
        // Relies on names matching the list chosen by searching index for index. Duplicate names
        // resolve to the first match, and an unknown name gives -1, so get throws.
        int position = names.indexOf(name);
        if (searching) {
            selected = searchResults.get(position);
        } else {
            selected = allCompanies.get(position);
        }
    }

    private void publishNames(ArrayList<CompanyInfo> list) {
        names = null;
        if (listener != null) {
            names = new ArrayList<>();
            // Parallel to names: userNums.get(i) is the register_user_num of the company named at
            // names.get(i).
            ArrayList<Integer> userNums = new ArrayList<>();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    names.add(list.get(i).company_name);
                    userNums.add(list.get(i).register_user_num);
                }
            }
            listener.onResults(names, userNums);
        }
    }
}
