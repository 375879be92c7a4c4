package com.rallenex.themestore.ui.themes;

import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.r;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter whose pages and titles come from two parallel lists; addFragment keeps them the
 * same length so a position indexes both.
 */
public class ThemeStoreViewPagerAdapter extends r {

    private final List<i> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();


    public ThemeStoreViewPagerAdapter(n fm) {
        super(fm);
    }

    /**
     * Order of calls sets page order; add every page before the pager reads getCount.
     */
    public void addFragment(i fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    public List<i> getFragmentList() {
        return mFragmentList;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public i getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
