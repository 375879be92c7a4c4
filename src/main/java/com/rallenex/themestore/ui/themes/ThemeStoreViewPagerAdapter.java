/*
 * Backs a fragment ViewPager with two parallel lists that addFragment fills. The fragment at index
 * i is shown on page i and is titled by the string at the same index. The page count is the number
 * of fragments added.
 */
package com.rallenex.themestore.ui.themes;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ThemeStoreViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();


    public ThemeStoreViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends to both lists together, so each title keeps the same index as its fragment.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    public List<Fragment> getFragmentList() {
        return mFragmentList;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
