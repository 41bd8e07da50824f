/*
 * Backs a FragmentPagerAdapter with a list of fragments that only grows by appending, so each page
 * position maps to the fragment added in that order.
 */
package com.lorvelix.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment newFragment) {
        fragments.add(newFragment);
    }

    /**
     * Appends every fragment of the given list in its order. A caller adding pages after the pager
     * is attached also has to call notifyDataSetChanged so the pager's page count is updated.
     */
    public void addFragments(ArrayList<Fragment> newFragment){
        fragments.addAll(newFragment);
    }
}
