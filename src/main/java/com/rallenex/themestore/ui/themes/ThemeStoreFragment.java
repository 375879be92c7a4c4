package com.rallenex.themestore.ui.themes;

import android.os.Bundle;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.t;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallenex.common.CustomLog;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.themestore.utilities.CategoryTags;
import com.rallenex.themestore.utilities.CategoryType;
import com.steroid.launcher.R;

import java.util.Set;

/**
 * Fragment hosting the theme store child fragments selected through the bottom bar.
 */
public class ThemeStoreFragment extends i {

    private Set<String> mFragmentTagSet = new android.support.v4.i.b_2<>();
    private String TAG = ThemeStoreFragment.class.getSimpleName();

    private void inflateInitialThemeFragment() {

        i fragment = null;
        String categoryTag = "";
        int itemId = R.id.action_item_my_themes;
        int cat = getActivity().getIntent().getIntExtra("cat", -1);
        CategoryType categoryType = CategoryType.getFromId(cat);
        boolean fromNotification = false;
        if (categoryType != null) {
            switch (categoryType) {
                case MY_THEMES:
                    fragment = new ThemeStoreMyThemesFragment();
                    categoryTag = CategoryTags.MY_THEMES.toString();
                    itemId = R.id.action_item_my_themes;
                    fromNotification = true;
                    break;
                case THEMES:
                    fragment = new ThemeStorePopularFragment();
                    fragment.setArguments(getArguments());
                    categoryTag = CategoryTags.THEMES.toString();
                    itemId = R.id.action_item_popular;
                    fromNotification = true;
                    break;
                case THEMES_CATEGORIES:
                    fragment = new ThemeStoreCategoryFragment();
                    categoryTag = CategoryTags.CATEGORY.toString();
                    itemId = R.id.action_item_category;
                    fromNotification = true;
                    break;
            }
        }
        if (!fromNotification) {

            if (NetworkStateManager.getInstance().isNetworkConnected()) {
                fragment = new ThemeStorePopularFragment();
                fragment.setArguments(getArguments());
                categoryTag = CategoryTags.THEMES.toString();
                itemId = R.id.action_item_popular;
            } else {
                fragment = new ThemeStoreMyThemesFragment();
                categoryTag = CategoryTags.MY_THEMES.toString();
            }
        }
        if (categoryType == null || fromNotification)
            ((ThemeStoreActivity) getActivity()).switchBottomNavigationItem(itemId);
        inflateFragment(getFrameLayoutId(), fragment, categoryTag);
    }


    public int getFrameLayoutId() {
        return R.id.fragment_theme_framelayout;
    }

    public void handleBackPress() {
        if (getActivity() == null || !isAdded())
            return;

        boolean isOffline = !NetworkStateManager.getInstance().isNetworkConnected();

        if (isOffline) {
            i fragment = getChildFragmentManager().
                    a(getFrameLayoutId());
            if (fragment != null) {
                String tag = fragment.getTag();
                if (tag.equalsIgnoreCase(CategoryTags.CATEGORY.toString()) ||
                        tag.equalsIgnoreCase(CategoryTags.MY_THEMES.toString()) ||
                        tag.equalsIgnoreCase(CategoryTags.THEMES.toString())) {
                    ((ThemeStoreActivity) getActivity()).goToCustomization();
                    ((ThemeStoreActivity) getActivity()).finish();
                } else {
                    if (getChildFragmentManager().d() > 1)
                        getChildFragmentManager().b();
                    else
                        ((ThemeStoreActivity) getActivity()).finish();
                }
            }
        } else {
            if (getChildFragmentManager().d() > 1) {
                i fragment = getChildFragmentManager().a(getFrameLayoutId());
                if (fragment != null) {
                    String tag = fragment.getTag();
                    if (tag.equalsIgnoreCase(CategoryTags.THEMES.toString())) {
                        ((ThemeStoreActivity) getActivity()).goToCustomization();
                        ((ThemeStoreActivity) getActivity()).finish();
                    } else if (tag.equalsIgnoreCase(CategoryTags.CATEGORY.toString()) ||
                            tag.equalsIgnoreCase(CategoryTags.MY_THEMES.toString())) {
                        if (!mFragmentTagSet.contains(CategoryTags.THEMES.toString())) {
                            inflateFragment(getFrameLayoutId(), new ThemeStorePopularFragment()
                                    , CategoryTags.THEMES.toString());
                            ((ThemeStoreActivity) getActivity()).switchBottomNavigationItem
                                    (R.id.action_item_popular);
                        } else
                            //previous fragment was popular Theme fragment
                            if (tag.equalsIgnoreCase(CategoryTags.CATEGORY.toString()) ||
                                    tag.equalsIgnoreCase(CategoryTags.MY_THEMES.toString())) {

                                inflateFragment(getFrameLayoutId(), null, CategoryTags.THEMES
                                        .toString());
                                ((ThemeStoreActivity) getActivity()).switchBottomNavigationItem
                                        (R.id.action_item_popular);
                            }
                    } else {
                        getChildFragmentManager().b();
                    }
                } else {
                    ((ThemeStoreActivity) getActivity()).finish();
                }
            } else if (!mFragmentTagSet.contains(CategoryTags.THEMES.toString())) {
                inflateFragment(getFrameLayoutId(), new ThemeStorePopularFragment(),
                        CategoryTags.THEMES.toString());

                ((ThemeStoreActivity) getActivity()).switchBottomNavigationItem(R.id
                        .action_item_popular);

            } else {
                ((ThemeStoreActivity) getActivity()).goToCustomization();
                ((ThemeStoreActivity) getActivity()).finish();
            }
        }
    }

    public void inflateFragment(int containerId, i fragment, String type) {
        if (!isAdded() && getActivity() == null)
            return;
        n childFragManager = getChildFragmentManager();
        t fragTransaction =
                childFragManager.a();
        if (type.equalsIgnoreCase(CategoryTags.THEMES.toString()) ||
                type.equalsIgnoreCase(CategoryTags.CATEGORY.toString()) ||
                type.equalsIgnoreCase(CategoryTags.MY_THEMES.toString())) {

            if (mFragmentTagSet.contains(type) && childFragManager.a
                    (type) != null) {
                fragTransaction.b(containerId, childFragManager.a
                        (type), type);
            } else {
                if (fragment != null) {
                    fragTransaction.b(containerId,
                            fragment, type);
                    fragTransaction.a(type);
                    mFragmentTagSet.add(type);
                }
            }
        } else {
            fragTransaction.b(containerId,
                    fragment, type);
            fragTransaction.a(type);
        }
        if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
            fragTransaction.d();
        } else {
            try {
                fragTransaction.d();
            } catch (Exception e) {
                CustomLog.e(TAG, "In inflateFullImageFragment: error occured while trying to " +
                        "commit fragmentTrasaction, Error is " + e.toString());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflator, ViewGroup container,
                             Bundle savedInstanceState) {
        return layoutInflator.inflate(R.layout.fragment_theme, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflateInitialThemeFragment();
    }
}
