/*
 * Serves a fixed list of pages to a ViewPager.
 */
package com.braralor.Blueview.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.braralor.Blueview.ui.fragment.BaseFragment;

import java.util.List;

/**
 * Pages of the main screen; returns the very instances in the list.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    /**
     * Owned by the caller; not copied.
     */
    private List<BaseFragment> mFragments;

    public HomePagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when it has no fragment for the position yet, so each list
        // instance is added once and then reused.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
