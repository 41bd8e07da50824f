/*
 * Supplies one page of the home pager: a BaseIndexFragment that installs a WareListAdapter built
 * with 0 and loads data with type 1.
 */
package com.lorvelix.happy.ui.fragment;

import android.os.Bundle;

import com.lorvelix.happy.adapter.WareListAdapter;
import com.lorvelix.network.http.data.result.Group;

public class NewIndexFragment extends BaseIndexFragment {

    public static NewIndexFragment newInstance() {
        NewIndexFragment fragment = new NewIndexFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The group goes into the arguments under "extra_group"; newInstance leaves them empty.
     */
    public static NewIndexFragment newInstanceWithGroup(Group group) {
        NewIndexFragment fragment = new NewIndexFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_group", group);
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public void setupContent() {
        super.setupContent();
        adapter = new WareListAdapter(getContext(),0);
        recyclerView.setAdapter(adapter);
        // Every load here passes 1; the flag is false for a first load or refresh and true only
        // from loadMore.
        loadData(1,false);
    }

    @Override
    public void loadMore() {
        loadData(1,true);
    }

    @Override
    public void refresh() {
        loadData(1,false);
    }

}
