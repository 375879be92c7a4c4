package com.rallenex.themestore.ui.wallpaper;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallenex.common.CustomLog;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.WallpaperCategoryTags;
import com.steroid.launcher.R;

/**
 * This is the fragment class for Wallpaper in ThemeStore App.
 */

public class WallpaperFragment extends Fragment {
    private String TAG = WallpaperFragment.class.getSimpleName();
    private boolean mIsVisibleFragment;
    private final int USER_VISIBLE_HINT_DELAY = 300;    // in milli second
    private Fragment mVisibleFragment;

    public int getFrameLayoutId() {
        return R.id.fragment_theme_framelayout;
    }

    /**
     * Back is handled in three states: offline, more than one entry in the child back stack, and a
     * single entry. A top-level wallpaper tab returns to customization and finishes the activity
     * instead of popping.
     */
    public void handleBackPress()   {
        if (getActivity() != null && isAdded()) {
            if (!NetworkStateManager.getInstance().isNetworkConnected()) {
                // The fragment currently in the frame decides the action. A null result here means
                // nothing is done while offline.
                Fragment baseFragment = getChildFragmentManager().findFragmentById(getFrameLayoutId());
                if (baseFragment != null) {
                    // getTag() is not null-checked, so every fragment placed in the frame must
                    // carry a tag.
                    final String tag = baseFragment.getTag();
                    // while offline, pressing back on a top-level wallpaper screen
                    // goes back to customization.
                    if (tag.equalsIgnoreCase(WallpaperCategoryTags.CATEGORY.toString())
                            || tag.equalsIgnoreCase(WallpaperCategoryTags.MY_WALLPAPER.toString())
                            || tag.equalsIgnoreCase(WallpaperCategoryTags.WALLPAPER.toString())) {
                        ((ThemeStoreActivity) getActivity()).goToCustomization();
                        ((ThemeStoreActivity) getActivity()).finish();
                        // Leave without finishing again, because the activity is already finishing
                        // after goToCustomization.
                        return;
                    } else if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                        // pop fragment if there is any fragment in backstack
                        getChildFragmentManager().popBackStack();
                        return;
                    }
                    ((ThemeStoreActivity) getActivity()).finish();
                }

            } else if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                // pop fragment if there is any fragment in backstack
                final Fragment baseFragment = getChildFragmentManager().findFragmentById(getFrameLayoutId());
                // With no fragment in the frame, the activity is finished rather than popping an
                // empty frame.
                if (baseFragment != null) {
                    final String tag = baseFragment.getTag();
                    // Popular is the home tab, so back from it leaves the wallpaper section even
                    // with other entries stacked.
                    if(tag.equalsIgnoreCase(WallpaperCategoryTags.WALLPAPER.toString())) {
                        ((ThemeStoreActivity) getActivity()).goToCustomization();
                        ((ThemeStoreActivity) getActivity()).finish();
                        return;
                    } else if (!tag.equalsIgnoreCase(WallpaperCategoryTags.CATEGORY.toString()) && !tag.equalsIgnoreCase(WallpaperCategoryTags.MY_WALLPAPER.toString())) {
                        // if fragment is visible is not CategoryListing
                        // and myWallpaperSecetion the pop fragment
                        getChildFragmentManager().popBackStack();
                        return;
                    } else if (tag.equalsIgnoreCase(WallpaperCategoryTags.MY_WALLPAPER.toString()) &&
                            baseFragment instanceof MyWallpaperFragment) {
                        // in case of myWallpaperFragment check if multiple selectes are enable
                        // then disable it.
                        final MyWallpaperFragment myWallpaperFragment = (MyWallpaperFragment) baseFragment;
                        // The first back press only clears multi-select mode. The next one falls
                        // through to showing Popular.
                        if (myWallpaperFragment != null && myWallpaperFragment.isMultipleSelectedModeEnable()){
                            myWallpaperFragment.releaseMultipleSelectMode();
                            return;
                        }
                    }
                    // if it is in wallpaperListing fragment then show popular wallpaper fragment.
                    //but show popular wallpaper on top
                    if (getChildFragmentManager().findFragmentByTag(WallpaperCategoryTags.WALLPAPER.toString()) == null) {
                        final Fragment fragment = new WallpaperPopularFragment();
                        inflateFragment(getFrameLayoutId(), fragment, WallpaperCategoryTags.WALLPAPER.toString());
                        ((ThemeStoreActivity) getActivity()).switchBottomNavigationItem(R.id.action_item_popular);
                    }
                    // Popular wallpaper is already in the backstack, no need to create new screen just show it again
                    else {
                        // The null fragment is never used, because inflateFragment finds the
                        // existing WALLPAPER tag and re-places that instance.
                        inflateFragment(getFrameLayoutId(), null, WallpaperCategoryTags.WALLPAPER.toString());
                        ((ThemeStoreActivity) getActivity()).switchBottomNavigationItem(R.id.action_item_popular);
                    }

                } else {
                    ((ThemeStoreActivity) getActivity()).finish();
                }
            } else if (getChildFragmentManager().findFragmentByTag(WallpaperCategoryTags.WALLPAPER.toString()) == null) {
                // A single stack entry that is not Popular, for example a deep-linked category,
                // falls back to Popular before leaving.
                final Fragment fragment = new WallpaperPopularFragment();
                inflateFragment(getFrameLayoutId(), fragment, WallpaperCategoryTags.WALLPAPER.toString());
                ((ThemeStoreActivity) getActivity()).switchBottomNavigationItem(R.id.action_item_popular);
            } else {
                ((ThemeStoreActivity) getActivity()).goToCustomization();
                ((ThemeStoreActivity) getActivity()).finish();
            }
        }
    }

    /**
     * The three top-level tags replace the frame without adding a back stack entry when already
     * present. Detail screens always push a new entry under their tag.
     */
    public void inflateFragment(int layoutId, Fragment fragment, String tagName) {
        // Record the fragment so setUserVisibleHint can forward visibility to it. This is null
        // when an existing tab is reused.
        mVisibleFragment = fragment;

        // This uses OR, so a fragment attached to an activity but not yet added still commits.
        if (isAdded() || getActivity() != null) {
            final FragmentManager fragmentManager = getChildFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();

            /*
             * Case-1 -> Check if fragmentTag equal to tagName Or category listing fragment
             */
            if (tagName.equalsIgnoreCase(WallpaperCategoryTags.WALLPAPER.toString())
                    || tagName.equalsIgnoreCase(WallpaperCategoryTags.CATEGORY.toString())
                    || tagName.equalsIgnoreCase(WallpaperCategoryTags.MY_WALLPAPER.toString())) {

                /*
                 * check if fragment is added in backstack then just show that fragment instead
                 * adding new once
                 */
                if (fragmentManager.findFragmentByTag(tagName) != null) {
                    // Re-placing the found instance keeps its state and leaves the back stack
                    // unchanged.
                    transaction.replace(layoutId, fragmentManager.findFragmentByTag(tagName), tagName);
                }
                /*
                 * If not then add this fragment in a fragment transaction which replaces the framelayout
                 * and add this transaction on backstack
                 */
                else {
                    // The first time a top-level tab is opened it is pushed, so later lookups by
                    // tag can find it.
                    transaction.replace(layoutId, fragment, tagName);
                    transaction.addToBackStack(tagName);
                }
            } else {
                transaction.replace(layoutId, fragment, tagName);
                transaction.addToBackStack(tagName);
            }
            // A commit on a finishing or destroyed activity can throw. In that case the failure is
            // only logged, so back navigation that ends the activity does not crash.
            if (getActivity().isFinishing() || getActivity().isDestroyed()) {
                try {
                    transaction.commit();
                } catch (Exception e) {
                    CustomLog.e(TAG, "In inflateFullImageFragment: " +
                            "error occured while trying to commit fragmentTrasaction, Error is " + e.toString());
                }
            } else {
                transaction.commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drop the reference so the delayed visibility runnable does not keep a child fragment
        // alive.
        mVisibleFragment = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The initial tab is chosen only after the container view exists, because the transaction
        // targets its frame layout. A restored child is kept rather than covered by a new one.
        if (getChildFragmentManager().findFragmentById(getFrameLayoutId()) == null) {
            inflateInitialWallpapersFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper, container, false);
    }

    /**
     * Inflate Initial Wallpapers Fragment
     */
    public void inflateInitialWallpapersFragment() {
        // This stays false when the "cat" extra is missing (-1) or maps to a type other than the
        // three wallpaper types.
        boolean isValidTypeId = false;

        int bottomNavItemId = R.id.action_item_my_themes;

        // Check if coming from deep link, if yes then switch bottom navigation accordingly
        Fragment currentFragment = null;
        String fragmentTag;
        // A deep link can pick the starting tab through the "cat" extra on the activity's intent.
        CategoryType typeId = CategoryType.getFromId(getActivity().getIntent().getIntExtra("cat",-1));

        if(typeId != null){
            switch (typeId) {
                case WALLPAPERS:
                    bottomNavItemId = R.id.action_item_popular;
                    currentFragment = new WallpaperPopularFragment();
                    // Only the Popular fragment receives this fragment's arguments. Category and
                    // My Wallpapers start without them.
                    currentFragment.setArguments(getArguments());
                    fragmentTag = WallpaperCategoryTags.WALLPAPER.toString();
                    isValidTypeId = true;
                    break;
                case WALLPAPER_CATEGORIES:
                    bottomNavItemId = R.id.action_item_category;
                    currentFragment = new WallpaperCategoryFragment();
                    fragmentTag = WallpaperCategoryTags.CATEGORY.toString();
                    isValidTypeId = true;
                    break;
                case MY_WALLPAPERS:
                    bottomNavItemId = R.id.action_item_my_themes;
                    currentFragment = new MyWallpaperFragment();
                    fragmentTag = WallpaperCategoryTags.MY_WALLPAPER.toString();
                    isValidTypeId = true;
                    break;
                default:
                    fragmentTag = "";
                    break;
            }
        }else{
            fragmentTag ="";
        }
        /*
         * Check if there is no network connection and user opens Wallpaper section, then
         * in this case we need to open My-wallpaper section
         */
        if (!isValidTypeId) {
            if(NetworkStateManager.getInstance().isNetworkConnected()) {
                currentFragment = new WallpaperPopularFragment();
                fragmentTag = WallpaperCategoryTags.WALLPAPER.toString();
                currentFragment.setArguments(getArguments());
                // bottomNavItemId stays at my_themes on the offline path, which matches the My
                // Wallpapers fragment.
                bottomNavItemId = R.id.action_item_popular;
            } else {
                currentFragment = new MyWallpaperFragment();
                fragmentTag = WallpaperCategoryTags.MY_WALLPAPER.toString();
            }
        }

        /*
         * set bottom navbar.
         */
        // if fragment is coming from intent then also switch bottom nav selection
        if (typeId == null || isValidTypeId) {
            ((ThemeStoreActivity) getActivity()).switchBottomNavigationItem(bottomNavItemId);
        }
        // consider current fragment as visible
        mVisibleFragment = currentFragment;

        // Pass the current visibility on to MyWallpaperFragment.
        if (mVisibleFragment instanceof MyWallpaperFragment) {
          ((MyWallpaperFragment)mVisibleFragment).setIsVisibleToUser(mIsVisibleFragment);
        }

        inflateFragment(getFrameLayoutId(), currentFragment, fragmentTag);
    }


    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        /*
         * Apply the visibility change after a short delay.
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Allow/Disallow certain behavior while switching among tabs
                // dynamically.
                if (mVisibleFragment instanceof MyWallpaperFragment) {
                    ((MyWallpaperFragment)mVisibleFragment).setFragmentVisibility(isVisibleToUser);
                }
                mIsVisibleFragment = isVisibleToUser;
            }
        },USER_VISIBLE_HINT_DELAY);
    }
}
