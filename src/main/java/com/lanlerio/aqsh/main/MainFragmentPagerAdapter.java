/*
 * Pages through a fixed list of fragments, returning the fragment at each requested position.
 */
package com.lanlerio.aqsh.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanlerio.aqsh.ui.common.core.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Fragment的adapter
 */

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments = new ArrayList<>();

    /**
     * Copies the references from the given list, so later changes to the caller's list do not
     * change the page count.
     */
    public MainFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> list) {
        super(fm);
        fragments.clear();
        fragments.addAll(list);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
