/*
 * Supplies one page of the home pager: a BaseIndexFragment that installs a WareListAdapter built
 * with 1 and loads data with type 2.
 */
package com.lorvelix.happy.ui.fragment;

import android.os.Bundle;

import com.lorvelix.happy.adapter.WareListAdapter;
import com.lorvelix.network.http.data.result.Group;

public class HotIndexFragment extends BaseIndexFragment {

    public static HotIndexFragment newInstance() {
        HotIndexFragment fragment = new HotIndexFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The group goes into the arguments under "extra_group"; newInstance leaves them empty.
     */
    public static HotIndexFragment newInstanceWithGroup(Group group) {
        HotIndexFragment fragment = new HotIndexFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_group", group);
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public void setupContent() {
        super.setupContent();
        adapter = new WareListAdapter(getContext(), 1);
        recyclerView.setAdapter(adapter);
        // Every load here passes 2; the flag is false for a first load or refresh and true only
        // from loadMore.
        loadData(2,false);
    }

    @Override
    public void loadMore() {
        loadData(2,true);
    }

    @Override
    public void refresh() {
        loadData(2,false);
    }

}
