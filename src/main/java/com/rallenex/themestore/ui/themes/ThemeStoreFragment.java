/*
 * Hosts the store's three top-level child screens (popular, category and my themes) in one frame
 * and keeps the activity's bottom navigation in step with them. On first view creation it picks
 * the starting screen from the intent's "cat" extra. With no usable category it falls back to
 * popular when online or to my themes when offline. After recreation it instead rebuilds
 * mFragmentTagSet from the children the manager restored. inflateFragment reuses an existing child
 * for a top-level tag and pushes back stack entries only for new ones, and handleBackPress chooses
 * between popping, switching to popular, or leaving for customization.
 */
package com.rallenex.themestore.ui.themes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
public class ThemeStoreFragment extends Fragment {

    /**
     * Tags of top-level children already added through inflateFragment; a tag present here makes
     * later requests for it reuse the existing fragment instead of pushing a new back stack entry.
     */
    private Set<String> mFragmentTagSet = new android.support.v4.util.ArraySet<>();
    private String TAG = ThemeStoreFragment.class.getSimpleName();

    private void inflateInitialThemeFragment() {

        Fragment fragment = null;
        String categoryTag = "";
        int itemId = R.id.action_item_my_themes;
        // -1 when the intent carries no "cat" extra; whatever getFromId returns for it, null or a
        // value the switch does not handle, leaves fromNotification false.
        int cat = getActivity().getIntent().getIntExtra("cat", -1);
        CategoryType categoryType = CategoryType.getFromId(cat);
        // Becomes true only when the intent names one of the three handled categories.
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
                    // The popular fragment receives this fragment's own arguments, both here and
                    // in the online fallback below.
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
        // The fallback keeps itemId at its initial my-themes value when offline, so the navigation
        // item matches the fragment chosen.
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
        // The navigation item is switched for a null category or a handled one, but not for a
        // category that is non-null and unhandled.
        if (categoryType == null || fromNotification)
            ((ThemeStoreActivity) getActivity()).switchBottomNavigationItem(itemId);
        // fragment is never null here, because either a switch case or the fallback always assigns
        // it.
        inflateFragment(getFrameLayoutId(), fragment, categoryTag);
    }


    /**
     * Single container id shared by every child fragment; both inflateFragment callers and back
     * handling use it.
     */
    public int getFrameLayoutId() {
        return R.id.fragment_theme_framelayout;
    }

    public void handleBackPress() {
        // Returns early when detached, since the activity casts below need an attached
        // ThemeStoreActivity.
        if (getActivity() == null || !isAdded())
            return;

        boolean isOffline = !NetworkStateManager.getInstance().isNetworkConnected();

        if (isOffline) {
            Fragment fragment = getChildFragmentManager().
                    findFragmentById(getFrameLayoutId());
            if (fragment != null) {
                String tag = fragment.getTag();
                // Offline, any top-level screen on top closes the store and opens customization;
                // any other screen pops when more than one entry exists, else the activity
                // finishes.
                if (tag.equalsIgnoreCase(CategoryTags.CATEGORY.toString()) ||
                        tag.equalsIgnoreCase(CategoryTags.MY_THEMES.toString()) ||
                        tag.equalsIgnoreCase(CategoryTags.THEMES.toString())) {
                    ((ThemeStoreActivity) getActivity()).goToCustomization();
                    ((ThemeStoreActivity) getActivity()).finish();
                } else {
                    if (getChildFragmentManager().getBackStackEntryCount() > 1)
                        getChildFragmentManager().popBackStack();
                    else
                        ((ThemeStoreActivity) getActivity()).finish();
                }
            }
        } else {
            // Online with more than one back stack entry, the decision depends on which screen is
            // on top.
            if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                Fragment fragment = getChildFragmentManager().findFragmentById(getFrameLayoutId());
                if (fragment != null) {
                    String tag = fragment.getTag();
                    // Popular on top means back leaves the store for customization.
                    if (tag.equalsIgnoreCase(CategoryTags.THEMES.toString())) {
                        ((ThemeStoreActivity) getActivity()).goToCustomization();
                        ((ThemeStoreActivity) getActivity()).finish();
                    } else if (tag.equalsIgnoreCase(CategoryTags.CATEGORY.toString()) ||
                            tag.equalsIgnoreCase(CategoryTags.MY_THEMES.toString())) {
                        // Category or my themes on top while popular has never been added: a new
                        // popular fragment is added and its navigation item selected.
                        if (!mFragmentTagSet.contains(CategoryTags.THEMES.toString())) {
                            inflateFragment(getFrameLayoutId(), new ThemeStorePopularFragment()
                                    , CategoryTags.THEMES.toString());
                            ((ThemeStoreActivity) getActivity()).switchBottomNavigationItem
                                    (R.id.action_item_popular);
                        } else
                            //previous fragment was popular Theme fragment
                            if (tag.equalsIgnoreCase(CategoryTags.CATEGORY.toString()) ||
                                    tag.equalsIgnoreCase(CategoryTags.MY_THEMES.toString())) {

                                // Popular already exists, so passing a null fragment makes
                                // inflateFragment swap in the existing popular instance found by
                                // tag, without a new back stack entry.
                                inflateFragment(getFrameLayoutId(), null, CategoryTags.THEMES
                                        .toString());
                                ((ThemeStoreActivity) getActivity()).switchBottomNavigationItem
                                        (R.id.action_item_popular);
                            }
                    } else {
                        // Non-top-level screens, such as detail views, are simply popped.
                        getChildFragmentManager().popBackStack();
                    }
                } else {
                    ((ThemeStoreActivity) getActivity()).finish();
                }
            } else if (!mFragmentTagSet.contains(CategoryTags.THEMES.toString())) {
                // With at most one entry and no popular yet, back shows popular rather than
                // leaving, so starting on my themes offline-then-online still passes through
                // popular once.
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

    /**
     * Only the three top-level tags are de-duplicated; any other tag always replaces the container
     * and pushes a back stack entry named by that tag.
     */
    public void inflateFragment(int containerId, Fragment fragment, String type) {
        if (!isAdded() && getActivity() == null)
            return;
        FragmentManager childFragManager = getChildFragmentManager();
        FragmentTransaction fragTransaction =
                childFragManager.beginTransaction();
        if (type.equalsIgnoreCase(CategoryTags.THEMES.toString()) ||
                type.equalsIgnoreCase(CategoryTags.CATEGORY.toString()) ||
                type.equalsIgnoreCase(CategoryTags.MY_THEMES.toString())) {

            // Both checks are needed: if the set holds the tag but the manager no longer finds
            // that fragment, the else branch uses the passed fragment instead.
            if (mFragmentTagSet.contains(type) && childFragManager.findFragmentByTag
                    (type) != null) {
                // Reusing adds no back stack entry, so switching between tabs repeatedly does not
                // grow the stack.
                fragTransaction.replace(containerId, childFragManager.findFragmentByTag
                        (type), type);
            } else {
                // With a null fragment and no existing one, the transaction stays empty and the
                // commit below changes nothing.
                if (fragment != null) {
                    fragTransaction.replace(containerId,
                            fragment, type);
                    fragTransaction.addToBackStack(type);
                    mFragmentTagSet.add(type);
                }
            }
        } else {
            fragTransaction.replace(containerId,
                    fragment, type);
            fragTransaction.addToBackStack(type);
        }
        // The transaction is committed on both branches; only while the activity is finishing or
        // destroyed is a thrown exception caught and logged instead of propagating.
        if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
            fragTransaction.commit();
        } else {
            try {
                fragTransaction.commit();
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
        FragmentManager childFragManager = getChildFragmentManager();
        // An empty container means first creation; otherwise the children were restored but this
        // field was not, so the tag set is rebuilt from them.
        if (childFragManager.findFragmentById(getFrameLayoutId()) == null) {
            inflateInitialThemeFragment();
        } else {
            String[] tags = {CategoryTags.THEMES.toString(), CategoryTags.CATEGORY.toString(),
                    CategoryTags.MY_THEMES.toString()};
            for (String tag : tags) {
                if (childFragManager.findFragmentByTag(tag) != null)
                    mFragmentTagSet.add(tag);
            }
        }
    }
}
