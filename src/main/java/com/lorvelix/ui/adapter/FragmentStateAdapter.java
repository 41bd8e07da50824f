package com.lorvelix.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class FragmentStateAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();
    // when non-zero, used as the page count instead of the fragment list size
    private int fixedCount;
    public FragmentStateAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /** POSITION_NONE makes the pager recreate every page on notifyDataSetChanged */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // fixedCount of 0 means the count follows the fragment list.
        return fixedCount == 0 ? fragments.size() : fixedCount;
    }

    public void addFragment(Fragment newFragment) {
        fragments.add(newFragment);
    }

    public void removeFragment(Fragment target) {
        // Removal is by equals(). The pager drops the page only after notifyDataSetChanged, which
        // rebuilds every page because getItemPosition returns POSITION_NONE.
        fragments.remove(target);
    }
}
