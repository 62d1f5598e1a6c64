/*
 * Serves pages straight from the list it is given, without copying it, so the pager's page count
 * and order follow that list.
 */
package com.evvozo.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager adapter showing the given fragments as pages, in list order.
 */
public class ClassFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public ClassFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a page whose fragment it doesn't already hold.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
