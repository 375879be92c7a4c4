/*
 * Hosts the store screen as a two-page pager: wallpapers at position 0 and themes at position 1,
 * with a shared toolbar and a bottom navigation bar that swaps the child fragment inside whichever
 * page is showing. The launch intent decides the first page: onCreate and onNewIntent read the
 * entry point, onStart may take it from a notification, and onResume applies it once while the
 * static Constants.IS_RESUMED flag is false. Each page keeps its own remembered bottom-navigation
 * choice and toolbar layout, and these are restored on page change. Detail fragments are cached
 * lazily, and fragments call back to update toolbar text, the delete counter and navigation.
 */
package com.rallenex.themestore.ui.themes;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallenex.common.CustomLog;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.common.hidecrash.HideCrashUtils;
import com.rallenex.common.utilities.Constants;
import com.rallenex.customization.LauncherSettingActivity;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.core.themes.ThemeEngine;
import com.rallenex.themestore.datamanager.ThemeStoreDataManager;
import com.rallenex.themestore.model.UpdateToolbarLayout;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.ui.FixAppBarLayoutBehavior;
import com.rallenex.themestore.ui.wallpaper.MyWallpaperFragment;
import com.rallenex.themestore.ui.wallpaper.WallpaperCategoryDetailFragment;
import com.rallenex.themestore.ui.wallpaper.WallpaperCategoryFragment;
import com.rallenex.themestore.ui.wallpaper.WallpaperDetailFragment;
import com.rallenex.themestore.ui.wallpaper.WallpaperFragment;
import com.rallenex.themestore.ui.wallpaper.WallpaperPopularFragment;
import com.rallenex.themestore.utilities.CategoryTags;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.LayoutType;
import com.rallenex.themestore.utilities.ViewUtils;
import com.rallenex.themestore.utilities.WallPaperFileUtils;
import com.rallenex.themestore.utilities.WallpaperCategoryTags;
import com.steroid.launcher.R;

import java.util.List;

@SuppressWarnings("ALL")
public class ThemeStoreActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Launch action that always opens the wallpaper page. An activity started this way does not
     * count as coming from customization settings.
     */
    public static final String ACTION_WALLPAPER = "com.steroid.launcher.WALLPAPER";
    public AppBarLayout mAppBarLayout;
    public CoordinatorLayout mCoordinatorLayout;
    /**
     * Set to true only for the duration of the onBackPressed call made by popBackStack. Code that
     * reads it during that call sees true, and it is false again afterwards.
     */
    public boolean mNavigateToHome = false;
    public boolean mIsBannerLoaded = false;
    // Show Default Ad
    public boolean mLoadDefaultAd = false;
    public boolean mPopularThemesBannerLoaded;
    public boolean mPopularWallpaperBannerLoaded;
    // ViewPager tab positions
    public final int WALLPAPER_TAB = 0;
    public final int THEMES_TAB = 1;
    /**
     * When the ThemeEngine calls this, the whole activity finishes. The field is handed out by
     * getThemeStoreActivityCallback and set to null in unbindViews.
     */
    ThemeEngine.ThemeStoreActivityCallback mThemeStoreActivityCallback = new ThemeEngine.ThemeStoreActivityCallback() {

        @Override
        public void finishThemeActivity() {
            finish();
        }
    };
    /**
     * Controls whether the wallpaper page shows the delete counter. setMultipleDeleteCount sets
     * it, and releaseMultipleMode or a switch to Popular or Category clears it.
     */
    private boolean mIsMultipleDeleteModeEnable = false;
    // Toolbar
    private ImageView mToolBarHomeIV;
    private TextView mToolBarTitleView;
    private TextView mDeleteCount;
    // Themes
    private ThemeStoreFragment mThemeStoreFragment;
    private ThemeStoreCategoryDetailFragment mThemeStoreCategoryDetailFragment;
    private ThemeStoreDetailFragment mThemeStoreDetailFragment;
    // Wallpapers
    private WallpaperFragment mWallpaperFragment;
    private WallpaperCategoryDetailFragment mWallpaperCategoryDetailFragment;
    private WallpaperDetailFragment mWallpaperDetailFragment;
    private MyWallpaperFragment mMyWallpaperFragment;
    private BottomNavigationView mBottomNavigationView;
    private TextView mThemeFreeTextView;
    private TextView mThemeAppiedDateTextView;
    private Resources mResources;
    private boolean mIsVisible;
    private boolean mIsChild;
    // ViewPager and TabLayout
    private ThemeStoreViewPagerAdapter mThemeStoreViewPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    // History of selected Navigation Items
    private int mWallpaperNavSelectedItem = 0;
    private int mThemeStoreNavSelectedItem = 0;
    private boolean mIsLandedFromCustomization;
    private ThemeStoreDataManager mThemeStoreDataManager;
    private String mEntryPoint = null;
    private boolean mItemsAvailable;

    /**
     * Makes the counter's visibility follow the flag. Callers must already have set the flag for
     * the page they are about to show.
     */
    private void checkMultipleDeleteMode() {
        if (mIsMultipleDeleteModeEnable) {
            mDeleteCount.setVisibility(View.VISIBLE);
        } else {
            mDeleteCount.setVisibility(View.GONE);
        }
    }

    /**
     * Works out the entry point and whether Back should lead to customization. ACTION_WALLPAPER on
     * the activity's intent takes priority and forces the wallpaper entry point. Otherwise, either
     * customization entry point, compared without regard to case, marks the activity as landed
     * from customization. A null or any other value clears that flag.
     */
    private void fetchIntentExtra(Intent intent) {
        mEntryPoint = intent.getStringExtra("themestore_entry_point");

        if (getIntent() != null && ACTION_WALLPAPER.equals(getIntent().getAction())) {
            //This is how we get the fragment to load for ACTION_WALLPAPER.
            mEntryPoint = "Landed_Wallpaper_From_Cust";
            //Here we don't need to finish the ThemeStore-Activity when pressing the "Back" Button,
            // as the ThemeStore-Wallpaper Activity was not launched through Customization Settings.
            mIsLandedFromCustomization = false;
        } else if (mEntryPoint != null && (mEntryPoint.equalsIgnoreCase("Landed_Wallpaper_From_Cust") ||
                mEntryPoint.equalsIgnoreCase("Landed_Themes_From_Cust"))) {
            mIsLandedFromCustomization = true;
        } else {
            mIsLandedFromCustomization = false;
        }
    }

    /**
     * Places the fragment into the frame layout owned by the themes page, under the given tag, so
     * it can be found again by that tag.
     */
    private void inflateThemeStoreFragment(String tag, Fragment fragment) {
        mThemeStoreFragment.inflateFragment(mThemeStoreFragment.getFrameLayoutId(), fragment, tag);
    }

    /**
     * Syncs the delete counter before swapping the wallpaper page's content. This way a Popular or
     * Category switch, which clears the flag first, hides the counter.
     */
    private void inflateWallpapersFragment(String tag, Fragment fragment) {
        checkMultipleDeleteMode();
        mWallpaperFragment.inflateFragment(mWallpaperFragment.getFrameLayoutId(), fragment, tag);
    }

    private void initClickListeners() {
        mToolBarHomeIV.setOnClickListener(this);
        // Ignores taps on the item that is already checked, so reselecting does not rebuild the
        // page. The current pager page decides whether the wallpaper or the themes fragment
        // receives the new child, and the choice is recorded for that page. Returning true lets
        // the bar mark the tapped item as selected.
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (!item.isChecked()) {
                    int currentTab = mViewPager.getCurrentItem();
                    switch (item.getItemId()) {
                        case R.id.action_item_popular:
                            if (currentTab == WALLPAPER_TAB) {
                                mWallpaperNavSelectedItem = R.id.action_item_popular;
                                mIsMultipleDeleteModeEnable = false;
                                // Popular and Category always inflate a new fragment instance. My
                                // Wallpapers reuses the cached one.
                                inflateWallpapersFragment(WallpaperCategoryTags.WALLPAPER.toString(), new WallpaperPopularFragment());
                            } else {
                                mThemeStoreNavSelectedItem = R.id.action_item_popular;
                                inflateThemeStoreFragment(CategoryTags.THEMES.toString(), new ThemeStorePopularFragment());
                            }
                            break;
                        case R.id.action_item_category:
                            if (currentTab == WALLPAPER_TAB) {
                                mWallpaperNavSelectedItem = R.id.action_item_category;
                                mIsMultipleDeleteModeEnable = false;
                                inflateWallpapersFragment(WallpaperCategoryTags.CATEGORY.toString(), new WallpaperCategoryFragment());
                            } else {
                                mThemeStoreNavSelectedItem = R.id.action_item_category;
                                inflateThemeStoreFragment(CategoryTags.CATEGORY.toString(), new ThemeStoreCategoryFragment());
                            }
                            break;

                        case R.id.action_item_my_themes:
                            if (currentTab == WALLPAPER_TAB) {
                                mWallpaperNavSelectedItem = R.id.action_item_my_themes;
                                // The cached My Wallpapers fragment is created once. The delete
                                // mode is reset only on that first creation, so returning to an
                                // existing instance keeps any pending selection state.
                                if (mMyWallpaperFragment == null) {
                                    mMyWallpaperFragment = new MyWallpaperFragment();
                                    mMyWallpaperFragment.setIsVisibleToUser(true);
                                    mIsMultipleDeleteModeEnable = false;
                                }
                                inflateWallpapersFragment(WallpaperCategoryTags.MY_WALLPAPER.toString(), mMyWallpaperFragment);
                            } else {
                                mThemeStoreNavSelectedItem = R.id.action_item_my_themes;
                                inflateThemeStoreFragment(CategoryTags.MY_THEMES.toString(), new ThemeStoreMyThemesFragment());
                            }
                            break;
                    }
                }
                return true;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (position == WALLPAPER_TAB) {

                    // header with "My Wallpaper"
                    MenuItem myWallpaperItem = mBottomNavigationView.getMenu().findItem(R.id.action_item_my_themes);
                    myWallpaperItem.setTitle(getString(R.string.item_my_wallpapers));
                    // restore the selected bottom navigation item
                    switchBottomNavigationItem(mWallpaperNavSelectedItem);
                    // restore the toolbar state
                    showLastUpdateDetail(ThemeStoreModule.getInstance().getWallpaperToolbarLayout());
                    // On the wallpaper page the counter reappears if multi-delete was still
                    // active. On the themes page it is always hidden.
                    checkMultipleDeleteMode();
                } else if (position == THEMES_TAB) {
                    // header with "My Themes"
                    MenuItem myThemesItem = mBottomNavigationView.getMenu().findItem(R.id.action_item_my_themes);
                    myThemesItem.setTitle(getString(R.string.item_my_themes));
                    // restore the selected bottom navigation item
                    switchBottomNavigationItem(mThemeStoreNavSelectedItem);
                    // restore the toolbar state
                    showLastUpdateDetail(ThemeStoreModule.getInstance().getThemeToolbarLayout());
                    mDeleteCount.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Looks up the My Wallpapers fragment by its tag in the wallpaper page's child manager,
        // replacing the cached reference, which may become null. Deletion runs only if that
        // fragment reports that multiple selection is on.
        mDeleteCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMyWallpaperFragment = (MyWallpaperFragment) mWallpaperFragment.getChildFragmentManager().findFragmentByTag(WallpaperCategoryTags.MY_WALLPAPER.toString());
                if (mMyWallpaperFragment != null) {
                    if (mMyWallpaperFragment.isMultipleSelectedModeEnable()) {
                        mMyWallpaperFragment.deleteWallpapers();
                        mDeleteCount.setVisibility(View.GONE);

                    }
                }
            }
        });
    }

    /**
     * mResources must already be assigned, as onCreate does, because the title and tab labels read
     * it.
     */
    private void initViews() {

        // With no network, both pages start on the "my" items, which show already downloaded
        // content. Otherwise both start on Popular.
        if (NetworkStateManager.getInstance().isNetworkConnected()) {
            mWallpaperNavSelectedItem = R.id.action_item_popular;
            mThemeStoreNavSelectedItem = R.id.action_item_popular;
        } else {
            mWallpaperNavSelectedItem = R.id.action_item_my_themes;
            mThemeStoreNavSelectedItem = R.id.action_item_my_themes;
        }
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.theme_store_coordinatorlayout);
        mToolBarTitleView = (TextView) findViewById(R.id.themestore_toolbar_title);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.themestore_appbar);
        mToolBarHomeIV = (ImageView) findViewById(R.id.themestore_toolbar_imageview);

        mBottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);
        mThemeFreeTextView = (TextView) findViewById(R.id.theme_free_tv);
        mThemeAppiedDateTextView = (TextView) findViewById(R.id.themestore_detail_applied_date);
        mDeleteCount = (TextView) findViewById(R.id.txtDeleteCount);

        // configure ViewPager
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be attached before setupWithViewPager so that the tabs take their
        // titles from the adapter.
        setupViewPager(mViewPager);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mTabLayout.setupWithViewPager(mViewPager);
        // With only two pages, a limit of 2 keeps both page fragments alive while the other page
        // is showing.
        mViewPager.setOffscreenPageLimit(2);

        setToolBarTitle(mResources.getString(R.string.toolbar_title_themestore));

        // Swaps the app bar's CoordinatorLayout behavior for FixAppBarLayoutBehavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        FixAppBarLayoutBehavior appBarLayoutBehavior = new FixAppBarLayoutBehavior();
        layoutParams.setBehavior(appBarLayoutBehavior);
    }

    /**
     * Handles a notification launch once. The "notificationHandled" extra defaults to true, so an
     * intent without it counts as already seen. Removing the extra stops the next onStart from
     * handling the same intent again. A handled category clears IS_RESUMED so that onResume picks
     * the page again.
     */
    private boolean isNotificationHandled() {
        boolean isNotificationHandled = false;
        String action = getIntent().getAction();
        boolean isNotificationSeen = getIntent().getBooleanExtra("notificationHandled", true);

        if ("notification".equals(action) && !isNotificationSeen) {
            getIntent().removeExtra("notificationHandled");


            CategoryType notificationCategory = CategoryType.getFromId(getIntent().getIntExtra("cat", -1));
            if (notificationCategory != null) {
                switch (notificationCategory) {

                    case THEME_DETAIL:
                    case THEMES:
                    case THEMES_CATEGORIES:
                    case MY_THEMES:
                        Constants.IS_RESUMED = false;
                        isNotificationHandled = true;
                        break;

                    case WALLPAPER_DETAIL:
                    case WALLPAPERS:
                    case WALLPAPER_CATEGORIES:
                    case MY_WALLPAPERS:
                        Constants.IS_RESUMED = false;
                        isNotificationHandled = true;
                        // Wallpaper categories rewrite the entry point so that
                        // setViewPagerCurrentPage selects position 0. Theme categories keep
                        // whatever entry point the intent already carried.
                        getIntent().putExtra("themestore_entry_point", "Landed_From_Wallpaper");
                        break;

                }
            }

        }
        return isNotificationHandled;
    }

    /**
     * Clears every fragment the support FragmentManager holds at this point, for example ones
     * restored by super.onCreate. Removal uses commitAllowingStateLoss, so it does not throw if
     * state was already saved.
     */
    private void removeLinkedFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // pop the whole back stack inclusively
            fragmentManager.popBackStack(null, 1);
        }
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null) {
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        }
    }

    private void setViewPagerCurrentPage() {

        // Runs only when IS_RESUMED is false: on a first launch, or after a notification was
        // handled. A plain return from the background has already set the flag to true in onStop,
        // so the user's page is kept.
        if (!Constants.IS_RESUMED) { // when user tap on item from notification/themestore_detail page

            // get page to display
            if (mEntryPoint == null) {
                // A null local entry point falls back to the shared one in the store's Constants.
                // If both are null, the else branch opens the themes page.
                mEntryPoint = com.rallenex.themestore.utilities.Constants.sThemeStoreEntryPoint;
            }
            if (mEntryPoint != null && (mEntryPoint.equalsIgnoreCase("Landed_From_Wallpaper") ||
                    mEntryPoint.equalsIgnoreCase("Landed_Wallpaper_From_Cust"))) {
                mViewPager.setCurrentItem(0, true);// page position 0 for wallpaper
            } else {
                mViewPager.setCurrentItem(1, true);// page position 1 for theme
            }

            // reset dataModel
            com.rallenex.themestore.utilities.Constants.sThemeStoreEntryPoint = null;
            mEntryPoint = null;
            Constants.IS_RESUMED = true;
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        //Here, if we land on the ThemeStore-Activity via Customization/ACTION_WALLPAPER then
        //both the fragments are loaded, but only the WallpaperFragment is visible to the user.
        mThemeStoreFragment = new ThemeStoreFragment();
        mWallpaperFragment = new WallpaperFragment();

        // pass the notification category on to the matching fragment
        CategoryType notificationCategory = CategoryType.getFromId(getIntent().getIntExtra("cat", -1));

        if (notificationCategory != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("cat", notificationCategory.getCategoryId());

            switch (notificationCategory) {
                // theme fragments
                case THEMES_CATEGORIES:
                case MY_THEMES:
                case THEMES:
                    mThemeStoreFragment.setArguments(bundle);
                    break;

                case THEME_DETAIL:
                    bundle.putString("44", getIntent().getStringExtra("44"));
                    mThemeStoreFragment.setArguments(bundle);
                    break;

                // wallpaper fragments
                case WALLPAPER_CATEGORIES:
                case MY_WALLPAPERS:
                case WALLPAPERS:
                    mWallpaperFragment.setArguments(bundle);
                    break;

                case WALLPAPER_DETAIL:
                    bundle.putString("44", getIntent().getStringExtra("44"));
                    mWallpaperFragment.setArguments(bundle);
                    break;
            }
        }

        // attach adapter
        mThemeStoreViewPagerAdapter = new ThemeStoreViewPagerAdapter(getSupportFragmentManager());
        mThemeStoreViewPagerAdapter.addFragment(mWallpaperFragment, mResources.getString(R.string.wallpaper_tab_title));
        mThemeStoreViewPagerAdapter.addFragment(mThemeStoreFragment, mResources.getString(R.string.theme_tab_title));
        viewPager.setAdapter(mThemeStoreViewPagerAdapter);

    }

    /**
     * A null layout leaves the toolbar untouched, and an empty title keeps the current one. The
     * date and the price appear only when their flag is set and the text is non-empty; otherwise
     * they are hidden. The back arrow follows isBackArrow.
     */
    private void showLastUpdateDetail(UpdateToolbarLayout toolbarLayout) {
        if (toolbarLayout != null) {
            if (!TextUtils.isEmpty(toolbarLayout.getTitle())) {
                mToolBarTitleView.setText(toolbarLayout.getTitle());
            }
            if (toolbarLayout.isAppliedDateVisibility() && !TextUtils.isEmpty(toolbarLayout.getAppliedDate())) {
                mThemeAppiedDateTextView.setText(toolbarLayout.getAppliedDate());
                mThemeAppiedDateTextView.setVisibility(View.VISIBLE);
            } else {
                mThemeAppiedDateTextView.setVisibility(View.GONE);
            }

            if (toolbarLayout.isPriceVisibility() && !TextUtils.isEmpty(toolbarLayout.getPrice())) {
                mThemeFreeTextView.setText(toolbarLayout.getPrice());
                mThemeFreeTextView.setVisibility(View.VISIBLE);
            } else {
                mThemeFreeTextView.setVisibility(View.GONE);
            }

            if (toolbarLayout.isBackArrow()) {
                mToolBarHomeIV.setVisibility(View.VISIBLE);
            } else {
                mToolBarHomeIV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from onDestroy. It drops cached fragments, listeners, the adapter's list and the
     * views, then resets ad data for every LayoutType. After it runs, any method that touches
     * these fields would hit a null.
     */
    private void unbindViews() {

        removeWallpaperDetailFragment();
        removeWallpaperCategoryDetailFragment();

        removeThemeDetailFragment();
        removeThemeCategoryDetailFragment();

        mMyWallpaperFragment = null;
        mThemeStoreFragment = null;
        mWallpaperFragment = null;

        // bottom navigation
        mBottomNavigationView.setOnNavigationItemSelectedListener(null);
        mBottomNavigationView = null;

        // interface object
        mThemeStoreActivityCallback = null;
        // reset adapter and layout
        mThemeStoreViewPagerAdapter.getFragmentList().clear();
        mThemeStoreViewPagerAdapter = null;
        mViewPager.clearOnPageChangeListeners();
        mViewPager.invalidate();
        mViewPager = null;
        mTabLayout.clearOnTabSelectedListeners();
        mTabLayout.removeAllTabs();
        mTabLayout = null;

        //reset data
        mThemeStoreDataManager.resetAdData(false, LayoutType.values());

    }

    /**
     * Returns WALLPAPER_TAB or THEMES_TAB, the only two positions the adapter has.
     */
    public int getCurrentTab() {
        return mViewPager.getCurrentItem();

    }

    /**
     * Each detail getter creates its fragment on first use and returns the same instance until the
     * matching remove method sets the cache to null.
     */
    public ThemeStoreCategoryDetailFragment getThemeCategoryDetailFragment() {
        if (mThemeStoreCategoryDetailFragment == null) {
            mThemeStoreCategoryDetailFragment = new ThemeStoreCategoryDetailFragment();
        }
        return mThemeStoreCategoryDetailFragment;
    }

    public ThemeStoreDetailFragment getThemeDetailFragment() {
        if (mThemeStoreDetailFragment == null) {
            mThemeStoreDetailFragment = new ThemeStoreDetailFragment();
        }
        return mThemeStoreDetailFragment;
    }

    public ThemeEngine.ThemeStoreActivityCallback getThemeStoreActivityCallback() {
        return mThemeStoreActivityCallback;
    }

    public WallpaperCategoryDetailFragment getWallpaperCategoryDetailFragment() {
        if (mWallpaperCategoryDetailFragment == null) {
            mWallpaperCategoryDetailFragment = new WallpaperCategoryDetailFragment();
        }
        return mWallpaperCategoryDetailFragment;
    }

    public WallpaperDetailFragment getWallpaperDetailFragment() {
        if (mWallpaperDetailFragment == null) {
            mWallpaperDetailFragment = new WallpaperDetailFragment();
        }
        return mWallpaperDetailFragment;
    }

    /**
     * Opens launcher settings only when fetchIntentExtra marked the activity as landed from
     * customization. The activity itself is not finished here.
     */
    public void goToCustomization() {
        if (mIsLandedFromCustomization) {
            startActivity(new Intent(this, LauncherSettingActivity.class));
        }
    }

    /**
     * True from onResume until onStop.
     */
    public boolean isInForeground() {
        return mIsVisible;
    }

    public boolean isItemsAvailable() {
        return mItemsAvailable;
    }

    @Override
    public void onBackPressed() {
        try {
            if (isInForeground()) {
                int selectedTab = mViewPager.getCurrentItem();
                if (selectedTab == WALLPAPER_TAB) {
                    mWallpaperFragment.handleBackPress();
                } else if (selectedTab == THEMES_TAB) {
                    mThemeStoreFragment.handleBackPress();
                }

            }
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Steps run in a fixed order: the data manager and resources first, because initViews
        // needs mResources, then the views and pager, then the entry point. Leftover fragments are
        // removed before listeners are attached.
        HideCrashUtils.setClassAndConfig(this.getClass().getName());
        setContentView(R.layout.activity_theme_store);
        mThemeStoreDataManager = ThemeStoreDataManager.getInstance(getApplicationContext(), ThemeStoreModule.getInstance().getThemeStoreRelayProvider(), ThemeStoreModule.getInstance().getThemeStoreApiManager(), ThemeStorePreferences.getInstance(this));
        mResources = getResources();
        initViews();
        fetchIntentExtra(getIntent());
        removeLinkedFragments();
        initClickListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear the theme engine connection
        ThemeStoreModule.getInstance().getThemeEngine().setConnection(null);
        Constants.IS_RESUMED = false;
        mIsLandedFromCustomization = false;
        unbindViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the entry point and the customization flag are refreshed. The page switches on the
        // next onResume only if IS_RESUMED is false by then.
        fetchIntentExtra(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is chosen before mIsVisible becomes true, so any back handling happens with the
        // right page already set.
        setViewPagerCurrentPage();
        mIsVisible = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        HideCrashUtils.updateClassAndConfig(this.getClass().getName());
        // Reports visibility as 1 here and 0 in onStop.
        ThemeStoreDataManager.notifyAppVisibility(1, this);
        //To schedule the wallPapers
        WallPaperFileUtils.getInstance().startScheduler(this);

        // when coming from another app "notification" or notification from themestore
        if (isNotificationHandled()) {
            mEntryPoint = getIntent().getStringExtra("themestore_entry_point");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ThemeStoreDataManager.notifyAppVisibility(0, this);
        mIsVisible = false;
        // Setting the flag here means that a later onResume without a new notification keeps the
        // current page.
        Constants.IS_RESUMED = true;
    }

    /**
     * Simulates Back for callers. It has an effect only while the activity is in the foreground.
     */
    public void popBackStack() {
        // flag the back press as a navigation to home while it is handled
        mNavigateToHome = true;
        if (isInForeground()) {
            onBackPressed();
        }
        mNavigateToHome = false;
    }

    public void releaseMultipleMode() {
        mDeleteCount.setVisibility(View.GONE);
        mIsMultipleDeleteModeEnable = false;
    }

    /**
     * These remove methods only drop the cached reference so that the next getter builds a new
     * fragment. They do not touch the FragmentManager.
     */
    public void removeThemeCategoryDetailFragment() {
        mThemeStoreCategoryDetailFragment = null;
    }

    // for theme loading
    public void removeThemeDetailFragment() {
        mThemeStoreDetailFragment = null;
    }

    public void removeWallpaperCategoryDetailFragment() {
        mWallpaperCategoryDetailFragment = null;
    }


    // for wallpapers loading
    public void removeWallpaperDetailFragment() {
        mWallpaperDetailFragment = null;
    }

    public void setItemsAvailable(boolean itemsAvailable) {
        mItemsAvailable = itemsAvailable;
    }

    /**
     * Entering multi-delete shows the count as plain text; for example, 3 selected items displays
     * "3".
     */
    public void setMultipleDeleteCount(int count) {
        mIsMultipleDeleteModeEnable = true;
        mDeleteCount.setText(count + "");
        mDeleteCount.setVisibility(View.VISIBLE);
    }

    // ToolBar
    public void setThemeAppliedDate(String appliedDate) {
        if (appliedDate == null) {
            mThemeAppiedDateTextView.setVisibility(View.GONE);
        } else {
            mThemeAppiedDateTextView.setText(appliedDate);
            mThemeAppiedDateTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setToolBarTitle(String title) {
        mToolBarTitleView.setText(title);
    }

    public void setToolbarFreeText(String freeText) {
        if (freeText == null) {
            mThemeFreeTextView.setVisibility(View.GONE);
        } else {
            mThemeFreeTextView.setText(freeText);
            mThemeFreeTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hiding sets the app bar height to 0 instead of changing visibility. Showing restores the
     * height that ViewUtils reports for an action bar. The primary colour is reapplied in both
     * cases.
     */
    public void showActionBar(boolean showAction) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        int height;
        if (showAction) {
            height = ViewUtils.getActionBarHeight(this);
        } else {
            height = 0;
        }

        layoutParams.height = height;

        mAppBarLayout.setBackgroundColor(mResources.getColor(R.color.themestore_colorPrimary));
        mAppBarLayout.setLayoutParams(layoutParams);
    }

    public void showHomeButton(boolean showHomeIcon, boolean isChild) {
        mIsChild = isChild;
        if (showHomeIcon) {
            mToolBarHomeIV.setVisibility(View.VISIBLE);
        } else {
            mToolBarHomeIV.setVisibility(View.GONE);
        }
    }

    /**
     * Expands the app bar with animation. It does nothing before initViews has assigned the bar.
     */
    public void showToolbar() {
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(true, true);
        }
    }

    /**
     * Unchecks the other two items before checking the requested one, and records the choice for
     * the page currently shown. An id other than the three known items changes nothing.
     */
    public void switchBottomNavigationItem(int itemId) {
        Menu bottomNavigationMenuItem = mBottomNavigationView.getMenu();
        MenuItem popularItem = bottomNavigationMenuItem.findItem(R.id.action_item_popular);
        MenuItem categoryItem = bottomNavigationMenuItem.findItem(R.id.action_item_category);
        MenuItem myThemesItem = bottomNavigationMenuItem.findItem(R.id.action_item_my_themes);

        int currentTab = mViewPager.getCurrentItem();
        switch (itemId) {
            case R.id.action_item_popular:
                categoryItem.setChecked(false);
                myThemesItem.setChecked(false);
                popularItem.setChecked(true);

                if (currentTab == WALLPAPER_TAB) {
                    mWallpaperNavSelectedItem = R.id.action_item_popular;
                } else {
                    mThemeStoreNavSelectedItem = R.id.action_item_popular;
                }
                break;
            case R.id.action_item_category:
                popularItem.setChecked(false);
                myThemesItem.setChecked(false);
                categoryItem.setChecked(true);

                if (currentTab == WALLPAPER_TAB) {
                    mWallpaperNavSelectedItem = R.id.action_item_category;
                } else {
                    mThemeStoreNavSelectedItem = R.id.action_item_category;
                }
                break;
            case R.id.action_item_my_themes:
                popularItem.setChecked(false);
                categoryItem.setChecked(false);
                myThemesItem.setChecked(true);

                if (currentTab == WALLPAPER_TAB) {
                    mWallpaperNavSelectedItem = R.id.action_item_my_themes;
                } else {
                    mThemeStoreNavSelectedItem = R.id.action_item_my_themes;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }
}
