/*
 * Shows one theme's details and drives its download, apply and uninstall actions, along with a
 * small banner ad and a capped interstitial ad. The host first calls init or setThemeContent (or
 * setMyThemeDetailContent), and onStart then either renders the known detail content or fetches
 * it. checkThemeStatus reads the theme engine and stored preferences to set mThemeStatus, which is
 * the shared state here, and setButtonStatus turns that value into button labels, visibility and
 * progress. Callbacks from the engine, data manager, service manager and download timer update
 * mThemeStatus and refresh the buttons, on the UI thread when they go through
 * mButtonStatusRunnable.
 */
package com.rallenex.themestore.ui.themes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallenex.common.AppModule;
import com.rallenex.common.AppModulePreferences;
import com.rallenex.common.CustomLog;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.common.fcm.FcmNotificationUtil;
import com.rallenex.common.model.ad.AdContentData;
import com.rallenex.common.utilities.AdLoadingListener;
import com.rallenex.common.utilities.AdsCategoryType;
import com.rallenex.common.utilities.AdsUtilities;
import com.rallenex.common.utilities.NetworkUtils;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.core.themes.ThemeEngine;
import com.rallenex.themestore.datamanager.ThemeStoreDataManager;
import com.rallenex.themestore.datamanager.timer.ThemeTimerManager;
import com.rallenex.themestore.interfaces.ThemeDownloadApplyCallback;
import com.rallenex.themestore.model.ThemeDownload;
import com.rallenex.themestore.model.layout.LayoutItem;
import com.rallenex.themestore.model.theme.ThemeContent;
import com.rallenex.themestore.model.theme.ThemeDetailItem;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.service.model.ThemeDetailContent;
import com.rallenex.themestore.service.model.ThemeInfo;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreApiManager;
import com.rallenex.themestore.ui.base.ThemeStoreBaseFragment;
import com.rallenex.themestore.ui.themes.listener.ThemesBottomNavItemClickListener;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.CommonUtils;
import com.rallenex.themestore.utilities.Constants;
import com.rallenex.themestore.utilities.LayoutType;
import com.steroid.launcher.R;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself with the theme engine, the data manager and the download timer. Each callback
 * funnels into mThemeStatus and setButtonStatus. Many listener methods are left empty because only
 * the detail, status and download events affect this screen.
 */
public class ThemeStoreDetailFragment extends ThemeStoreBaseFragment implements View.OnClickListener,
    ThemeEngine.ThemeCallback, ThemeStoreDataManager.DataListener,
    ThemeTimerManager.OnThemeDownloadTimeoutCallback, ThemeDownloadApplyCallback,
    ThemeStoreApiManager.ApiManagerListener, ThemesBottomNavItemClickListener {

  private static final String TAG = ThemeStoreDetailFragment.class.getSimpleName();

  private String mClickUrl;
  private Context mContext;
  private String mIconUrl;
  private AdContentData mAdContent;
  private TextView mThemeSize, mThemeTitle, mThemeDescription, mLeftSizeTextView;
  private TextView mThemeCategory, mDownloadTextView;
  private ImageView mDownLoadIcon, mAdImageView;
  private Button mApplybutton, mUninstallbutton;
  /**
   * True when the theme package is on the device. onClick then applies it instead of downloading,
   * and initViewPager shows local drawables instead of remote images. Set by init,
   * checkThemeStatus and onDownloadCompleted; cleared by onThemeUninstalled.
   */
  private boolean mIsLocalTheme = false;
  private ThemeContent mThemeContent;
  private ThemeDetailContent mThemeDetailContent;
  private ThemeEngine mThemeEngine;
  private RelativeLayout mAdCardView;
  private CardView mAdCard;
  private ProgressBar mProgressBar;
  private ProgressDialog mDialog;
  private PublisherAdView mAdView;
  private ThemeStoreDataManager mThemeStoreDataManager;
  private ThemeStoreModule mThemeStoreModule;
  /**
   * Set when an uninstall result arrives while the activity is not in the foreground, so that
   * onResume can leave the screen later.
   */
  private boolean mShouldExitFromDetailScreen = false;
  /**
   * Set by the download error and failure callbacks. It stops onResume from switching the button
   * back to the downloading state while preferences still list the package as in progress.
   */
  private boolean mThemeDownloadError = false;
  private ViewPager mViewPager;
  private ThemeStorePreferences mThemeStorePreferences;
  private Handler mHandlerThemeDownloadSession;
  private String mPackageName;
  /**
   * Limits onError to one detail refetch per onStart; onStart resets it before each fetch.
   */
  private boolean mIsDetailRefetched = false;
  /**
   * Status codes as strings. onStatusChanged parses the result numerically and handles only the
   * values of mDownloading, mInstalled and mInstallFailed; the others fall to its default branch.
   */
  public static final String mDownloading = "1";
  public static final String mDownloaded = "2";
  public static final String mDownloadFailed = "3";
  public static final String mInstalled = "4";
  public static final String mInstallFailed = "5";
  private View mGapBetweenButtons;
  private Handler mMainThreadHandler;
  /**
   * Refreshed in every onResume. While false, downloadTheme does nothing even when no download is
   * pending.
   */
  private boolean isThemeFeatureAvailable;
  /**
   * Preview drawables for a local theme, kept so they can be shown in the pager.
   */
  private List<Drawable> mDrawableList;
  /**
   * Shows the banner container only after an ad loads and hides it again on failure, so no empty
   * card stays on screen.
   */
  private final AdLoadingListener mAdLoadingListener = new AdLoadingListener() {
    @Override public void onAdLoaded() {
      if (mAdCardView != null) {
        mAdCardView.setVisibility(View.VISIBLE);
      }
    }

    @Override public void onAdFailedToLoad() {
      if (mAdCardView != null) {
        mAdCardView.setVisibility(View.GONE);
      }
    }
  };
  /**
   * Stays at -1 until checkThemeStatus runs. With -1, setButtonStatus only resets clickability and
   * hides the progress bar, and leaves the button texts and visibility as inflated.
   */
  private int mThemeStatus = -1;
  /**
   * Button states picked by checkThemeStatus and the callbacks. The two SYSTEM_ values are used
   * only for the engine's default theme.
   */
  private final int SYSTEM_THEME_APPLIED = 0;
  private final int SYSTEM_THEME_NOT_APPLIED = 1;
  private final int THEME_NOT_DOWNLOADED = 2;
  private final int THEME_NOT_APPLIED = 3;
  private final int THEME_APPLIED = 4;
  private final int THEME_DOWNLOADING = 5;

  /**
   * Id sent with the detail request and used when applying. It comes from setThemeContent or from
   * the offline ThemeInfo found in init.
   */
  private int mThemeId;

  /**
   * Prepares the fragment for pkgName before it is shown. If the package, or its mapped alias, is
   * installed offline, the local detail content and id are taken, so onStart can render without a
   * network call.
   */
  public void init(String pkgName){
    ThemeStoreModule.getInstance().getThemeEngine().resetFlags();
    mIsLocalTheme = false;
    mShouldExitFromDetailScreen = false;
    mThemeDownloadError = false;

    ThemeInfo themeInfo = null;
    mThemeDetailContent = null;
    // A mapped package name is tried first. If no offline theme exists under the mapped name, the
    // name as given is tried.
    if (ThemeStoreModule.getInstance().getThemePkgMapping().containsKey(pkgName)){
      String actualPkgName = ThemeStoreModule.getInstance().getThemePkgMapping().get(pkgName);
      themeInfo = ThemeStoreModule.getInstance().getThemeEngine().getOfflineTheme(actualPkgName);
    }
    if (themeInfo == null){
      themeInfo = ThemeStoreModule.getInstance().getThemeEngine().getOfflineTheme(pkgName);
    }
    if (themeInfo != null) {
      mIsLocalTheme = true;
      mThemeDetailContent = themeInfo.getThemeDetailContent();
      mThemeId = themeInfo.getId();
    }
  }

  /**
   * Needs a ThemeStoreActivity host, because the engine connection is taken from its callback. The
   * engine keeps a reference to this fragment until onDestroy unregisters it.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = getActivity();
    mThemeStoreModule = ThemeStoreModule.getInstance();
    mThemeEngine = mThemeStoreModule.getThemeEngine();
    mThemeStoreDataManager =
            ThemeStoreDataManager.getInstance(mContext, mRxBusRelay, mApiManager, mAppPreferences);
    mThemeEngine.resetFlags();
    mThemeStorePreferences = ThemeStorePreferences.getInstance(getActivity());
    mThemeEngine.registerCallback(this);
    mThemeEngine.setConnection(((ThemeStoreActivity) getActivity()).getThemeStoreActivityCallback());
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The interstitial logic runs only with a confirmed network and only when the activity was not
    // launched with the "notification" action.
    if (NetworkStateManager.getInstance().isNetworkConnectedForceCheck()) {
      Intent intent = getActivity().getIntent();
      boolean isFireNotification =
          intent != null && "notification".equals(intent.getAction());
      if (!isFireNotification) {
        AppModulePreferences appModulePreferences = AppModulePreferences.getInstance();
        // Ad settings are a JSON object of string pairs stored under "themes_ad_unit". Without it,
        // the default limits apply and adId stays null, so no interstitial is loaded.
        String adDetails = AppModulePreferences.getInstance().getUrl("themes_ad_unit");
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        String adId = null;
        // Defaults: at most 5 interstitials a day, shown on every 3rd details view.
        int maxLimitDay = 5, impressionsPerDay = 3;
        if (TextUtils.isEmpty(adDetails)) {
          maxLimitDay = 5;
          impressionsPerDay = 3;
        } else {
          Gson gson = new Gson();
          HashMap<String, String> adDetailsMap = gson.fromJson(adDetails, type);
          // A missing or non-numeric "max_limit_day" or "max_views_ad_display" stops parsing, and
          // the limits not yet parsed keep their defaults. A value of "0" for impressions per day
          // makes the modulo below throw.
          try {
            maxLimitDay = Integer.parseInt(adDetailsMap.get("max_limit_day"));
            impressionsPerDay = Integer.parseInt(adDetailsMap.get("max_views_ad_display"));
          } catch (NumberFormatException ex) {
            CustomLog.i(TAG, "Invalid ad limit configuration");
          }
          // An interstitial can only be shown when the config holds a non-empty "id".
          adId = adDetailsMap.get("id");
        }
        if (!TextUtils.isEmpty(adId)) {
          Calendar calendar = Calendar.getInstance();
          // The day of the month is stored. When it differs from the stored value, the per-day
          // view count goes back to zero.
          int todayDate = calendar.get(Calendar.DATE);
          int lastDate = appModulePreferences.getInt("last_ad_shown");
          // reset count everyday
          if ((lastDate <= 0) || (lastDate != todayDate)) {
            appModulePreferences.commitInt("theme_wallpaper_details_count", 0);
            appModulePreferences.commitInt("last_ad_shown", todayDate);
          }
          // show ad after every impressionsPerDay views
          int count = appModulePreferences.getInt("theme_wallpaper_details_count");
          // Example with 3 views per ad and 5 ads a day: ads load on views 3, 6, 9, 12 and 15.
          // View 18 exceeds 3*5=15, so no further ad loads that day.
          count += 1;
          // at most maxLimitDay ads per day
          if (count % impressionsPerDay == 0 && count <= (impressionsPerDay * maxLimitDay)) {
            AdsUtilities.loadInterstitialAd(mContext, adId);
          }
          // The new count is stored on every view, whether or not an ad was loaded.
          appModulePreferences.commitInt("theme_wallpaper_details_count", count);
        }
      }
    }
    // initViews reads mThemeStorePreferences, which is set in onCreate, so this must run after
    // onCreate.
    View rootView = inflater.inflate(R.layout.fragment_theme_store_details, container, false);
    initViews(rootView);
    // Only themes that are not installed listen for detail data under the TDA category. Local
    // themes already have their content from init.
    if (!mIsLocalTheme && mThemeStoreDataManager != null) {
      mThemeStoreDataManager.addDataListener(LayoutType.TDA.getCategoryId(), this);
    }
    // Without a network, the banner container is hidden instead of left empty.
    if (NetworkUtils.isNetworkAvailable(mContext)) {
      initAds(rootView);
    } else {
      hideAds(rootView);
    }
    return rootView;
  }

  /**
   * Collapses the banner container so it takes no space when no ad is requested.
   */
  private void hideAds(View rootView) {
    RelativeLayout mAdsContainer =
        (RelativeLayout) rootView.findViewById(R.id.ts_detail_small_ad_layout);
    mAdsContainer.setVisibility(View.GONE);
  }

  /**
   * mPackageName is set before checkThemeStatus because every branch there compares against it.
   * Without content, the detail is fetched and rendering waits for onThemeDetailsItemReceived.
   */
  @Override public void onStart() {
    super.onStart();
    ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
    if (activity != null) {
      activity.showHomeButton(true, true);
      if (mThemeDetailContent != null) {
        mPackageName = mThemeDetailContent.getThemePackageName();
        checkThemeStatus();
        setContent(mThemeDetailContent);
        initViewPager(mThemeDetailContent);
      } else {
        mIsDetailRefetched = false;
        fetchThemeDetailContent();
      }
    }
  }

  /**
   * Releases the ad view, the progress dialog and the data listener. It also tells the activity
   * the detail fragment is gone and unregisters from the engine, so no engine callbacks reach a
   * destroyed fragment.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (mAdView != null) {
      mAdView.destroy();
    }
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
    }
    if (mThemeStoreDataManager != null) {
      mThemeStoreDataManager.removeDataListener(LayoutType.TDA.getCategoryId());
      mThemeStoreDataManager = null;
    }
    if (mHandlerThemeDownloadSession != null) {
      mHandlerThemeDownloadSession.removeCallbacks(null);
    }
    ((ThemeStoreActivity) getActivity()).removeThemeDetailFragment();
    mThemeEngine.unregisterCallback(this);
  }

  /**
   * Drops the data listener with the views, because detail callbacks write into those views.
   * onCreateView adds it again.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    if (mThemeStoreDataManager != null) {
      mThemeStoreDataManager.removeDataListener(LayoutType.TDA.getCategoryId());
    }
  }

  @Override public void onAdsReceived(int adsType, int categoryId, String adId) {

  }

  @Override public void onAdsError(int adsType, int categoryId, int errorCode) {

  }

  /**
   * Builds a fresh ThemeInfo from the displayed content and mThemeId and asks the engine to apply
   * it with all features. Null content does nothing.
   */
  private void applyTheme(ThemeDetailContent themeDetailContent) {
    ThemeInfo themeInfo = new ThemeInfo();
    if (themeDetailContent != null) {
      themeInfo.setId(mThemeId);
      themeInfo.setDetailContent(themeDetailContent);
      themeInfo.setPackage(themeDetailContent.getThemePackageName());
      mThemeEngine.withAllFeatures().applySelected(getActivity(), themeInfo, null);
    }
  }

  /**
   * The order of checks matters: a pending download entry wins first, then the engine's default
   * theme, then the current theme, an installed package, a package marked as being installed, and
   * finally not downloaded. The result is always pushed to the buttons.
   */
  private void checkThemeStatus() {
      HashMap<String, ThemeDownload> themeDownloadMap =
              mThemeStorePreferences.getThemesDownloadList();
      // A package still in the download list is shown as downloading. The service is asked for its
      // status, whose answer arrives in onStatusChanged.
      if (themeDownloadMap != null && themeDownloadMap.containsKey(mPackageName)) {
          ThemeStoreModule.getInstance().getThemeServiceManager().initThemeServiceAction(
                  mThemeDetailContent, Constants.THEME_ACTION.STATUS, this, getActivity().getApplicationContext());
          mThemeStatus = THEME_DOWNLOADING;
      }else if (mPackageName.equalsIgnoreCase(
            ThemeStoreModule.getInstance().getThemeEngine().getDefaultThemeInfo().getPackage())) {
        // For the default theme, the only choice is whether it is the current one; download states
        // do not apply.
        if (mThemeEngine.getCurrentTheme()
            .getPackage()
            .equalsIgnoreCase(mPackageName)) {
          mThemeStatus = SYSTEM_THEME_APPLIED;
        } else {
          mThemeStatus = SYSTEM_THEME_NOT_APPLIED;
        }
      } else {
        if (mThemeEngine.getCurrentTheme()
            .getPackage()
            .equalsIgnoreCase(mPackageName)) {
          mThemeStatus = THEME_APPLIED;
        } else
        if (mThemeEngine.isAppExists(mPackageName)) {
          mThemeStatus = THEME_NOT_APPLIED;
          mIsLocalTheme = true;
          mThemeStorePreferences.removeThemeBeingInstalled(mPackageName);
        } else if(mThemeStorePreferences.getThemeBeingInstalled() != null
            && mThemeStorePreferences.getThemeBeingInstalled().getPackage()
              .equals(mPackageName)){
          // A theme still marked as being installed asks the service for its status, in the same
          // way as a pending download.
          ThemeStoreModule.getInstance().getThemeServiceManager().initThemeServiceAction(
              mThemeDetailContent, Constants.THEME_ACTION.STATUS, this, getActivity().getApplicationContext());
          mThemeStatus = THEME_DOWNLOADING;
        } else{
          mThemeStatus = THEME_NOT_DOWNLOADED;
        }
      }
    setButtonStatus();
  }

  /**
   * Passes the completed flag through to preferences. The error paths pass true; the timeout and
   * onResume pass false.
   */
  private void clearOldThemeDownloadRequests(String packageName, boolean isProcessCompleted) {
    if (mThemeStorePreferences != null) {
      mThemeStorePreferences.clearOldThemeDownloadRequests(packageName,
          isProcessCompleted);
    }
  }

  /**
   * Only one download may run at a time: any entry in the stored download list blocks a new one
   * and shows a toast instead.
   */
  private void downloadTheme(ThemeDetailContent themeDetailContent) {
    HashMap<String, ThemeDownload> themeDownloadMap =
        mThemeStorePreferences.getThemesDownloadList();
    if (themeDownloadMap != null && themeDownloadMap.size() > 0) {
      Toast.makeText(getActivity(),
          getActivity().getString(R.string.theme_store_already_download_in_progress),
          Toast.LENGTH_SHORT).show();
    } else {
      if (isThemeFeatureAvailable) {
        mThemeDownloadError = false;
        // The button switches to downloading before the service call, so a second tap cannot start
        // another download.
        mThemeStatus = THEME_DOWNLOADING;
        setButtonStatus();
        ThemeStoreModule.getInstance().getThemeServiceManager().initThemeServiceAction(
                themeDetailContent, Constants.THEME_ACTION.DOWNLOAD_AND_INSTALL, this,
                getActivity().getApplicationContext());
        // Starts the timeout timer and registers this fragment for its expiry, which arrives in
        // onDownloadAndInstallTimeout.
        ThemeStoreModule.getInstance().getThemeTimerManager().
                startThemeServiceTimer(getActivity().getApplicationContext());
        ThemeStoreModule.getInstance().getThemeTimerManager().
                setOnThemeDownloadTimeoutCallback(this);
      }
    }
  }

  /**
   * Handles the two detail buttons. The apply button is reused for download, and the uninstall
   * button can show the applied state.
   */
  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ts_details_apply_bt:
        // Installed themes are applied directly, and the engine connection is set again to the
        // activity callback.
        if (mIsLocalTheme) {
          applyTheme(mThemeDetailContent);
          mThemeEngine.setConnection(
                  ((ThemeStoreActivity) getActivity()).getThemeStoreActivityCallback()
          );
        } else {
            // The connectivity check applies only when the theme still has to be downloaded. Other
            // states go straight to the download or store path.
            if(mThemeStatus == THEME_NOT_DOWNLOADED) {
              if (!NetworkStateManager.getInstance().isNetworkConnected()) {
                CommonUtils.showShortToast(mContext,
                        mContext.getString(R.string.ts_error_msg_no_connection_retry));
                break;
              }
            }
            // With the theme feature, the in-app download runs. Without it, the theme's store
            // listing is opened by its package name.
            if(mThemeStorePreferences.isThemeFeatureExists()) {
              downloadTheme(mThemeDetailContent);
              mThemeEngine.setConnection(
                      ((ThemeStoreActivity) getActivity()).getThemeStoreActivityCallback()
              );
            }else{
              // Opens the store app by its market scheme. Any exception, such as no app handling
              // the scheme, falls back to the web listing.
              try{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+mThemeDetailContent.getThemePackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
              }catch (Exception e){
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + mThemeDetailContent.getThemePackageName())
                ));
              }
            }
        }
        break;

      // In SYSTEM_THEME_APPLIED this button only shows the applied label, so clicks are ignored.
      case R.id.ts_details_uninstall_btn:
        if(mThemeStatus == SYSTEM_THEME_APPLIED){
          return;
        }
        // An installed package is uninstalled, and the result comes through onThemeUninstalled.
        // Otherwise the screen simply pops itself off the back stack.
        if(mThemeEngine.isAppExists(mPackageName)) {
          mThemeEngine.uninstallPkg(mPackageName);
        }
        else{
          if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
          }
        }
        break;

      default:
        break;
    }
  }

  @Override public void onContentDataReceived(int layoutType, int categoryId, int resultCount) {

  }

  @Override public void onContentDataReceived(List<Integer> fetchedContentIds, int layoutType) {

  }

  @Override public void onResultEnd(int layoutType) {
  }

  @Override public void onError(int layoutType, int categoryId, int errorCode) {

    // A detail error before any package is known triggers one retry per start while the network
    // is up.
    if (categoryId == CategoryType.THEME_DETAIL.getCategoryId() && TextUtils.isEmpty(mPackageName)
        && NetworkUtils.isNetworkAvailable(mContext) && !mIsDetailRefetched) {
      mIsDetailRefetched = true;
      fetchThemeDetailContent();
    } else
    if (categoryId == CategoryType.THEME_DETAIL.getCategoryId() && errorCode >= 600){
      if(getActivity() != null) {
        CommonUtils.showLongToast(getActivity(), getActivity().getResources().getString(R.string.ts_unable_to_reach_server));
      }
      if(mProgressBar.getVisibility() == View.VISIBLE){
        mProgressBar.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The progress dialog is shown first. The request is sent only when setThemeContent supplied
   * mThemeContent and a detail URL is configured; onThemeDetailsItemReceived dismisses the dialog.
   */
  private void fetchThemeDetailContent() {
    CustomLog.i(TAG,"API calling");
    showProgress();
    String url = mAppPreferences.getContentUrl(CategoryType.THEME_DETAIL.getName());
    if (mThemeContent != null && url != null) {
      mThemeStoreDataManager.getThemeDetails(url, mThemeId);
    }
  }

  @Override public void onLayoutDataReceived(LayoutItem layoutItem, int layoutType) {
  }

  /**
   * Fills the text views and the activity toolbar from the content. It expects a
   * ThemeStoreActivity host and non-null content.
   */
  private void setContent(ThemeDetailContent themeDetailContent) {
    ThemeStoreActivity themeStoreActivity = (ThemeStoreActivity) getActivity();
    mThemeSize.setText(themeDetailContent.getSize());
    // Blank or whitespace-only category names hide the category label instead of showing an empty
    // one.
    if (themeDetailContent.getCategoryName() != null && !themeDetailContent.getCategoryName().trim().isEmpty()) {
      mThemeCategory.setText(themeDetailContent.getCategoryName());
      mThemeCategory.setVisibility(View.VISIBLE);
    } else {
      mThemeCategory.setVisibility(View.GONE);
    }

    mThemeDescription.setText(themeDetailContent.getDescription());

    // When download counts are hidden, the size moves into the left text view and the download
    // icon, count and right size view are hidden.
    if (mAppPreferences.isHideDownloadCount()) {
      mDownLoadIcon.setVisibility(View.GONE);
      mDownloadTextView.setVisibility(View.GONE);
      mThemeSize.setVisibility(View.GONE);
      mLeftSizeTextView.setVisibility(View.VISIBLE);
      mLeftSizeTextView.setText(themeDetailContent.getSize());
    } else {
      mLeftSizeTextView.setVisibility(View.GONE);
      mDownLoadIcon.setVisibility(View.VISIBLE);
      mDownloadTextView.setVisibility(View.VISIBLE);
      mThemeSize.setVisibility(View.VISIBLE);
      mDownloadTextView.setText(String.valueOf(themeDetailContent.getDownloads()));
      mThemeSize.setText(themeDetailContent.getSize());
    }

    mThemeTitle.setText(themeDetailContent.getTitle());
    boolean isLastAppliedAvailable = false;
    String subTitle = "";
    ThemeInfo currentTheme = mThemeEngine.getCurrentTheme();
    // A non-null applied date picks the subtitle: "applied since" for the current theme, "last
    // applied on" otherwise. With no date, the subtitle stays empty and the activity date is
    // cleared.
    String lastAppliedDt = mThemeEngine.getAppliedOn(themeDetailContent.getThemePackageName());
    if (lastAppliedDt != null) {
      isLastAppliedAvailable = true;
      if (currentTheme.getPackage().equals(themeDetailContent.getThemePackageName())) {
        subTitle = getResources().getString(R.string.theme_applied_since) + " " + lastAppliedDt;
        themeStoreActivity.setThemeAppliedDate(subTitle);
      } else {
        subTitle = getResources().getString(R.string.theme_last_applied_on) + " " + lastAppliedDt;
        themeStoreActivity.setThemeAppliedDate(subTitle);
      }
    } else {
      themeStoreActivity.setThemeAppliedDate(null);
    }
    String price;
    if (!themeDetailContent.isPaid()) {
      price = getResources().getString(R.string.theme_free);
      themeStoreActivity.setToolbarFreeText(price);
    } else {
      // A paid theme's label is its price followed by the currency string, for example a price of
      // 49 gives "49" plus that suffix.
      price = "" + themeDetailContent.getPrice() + getString(R.string.theme_store_price_rupee);
      themeStoreActivity.setToolbarFreeText(price);
    }
    themeStoreActivity.setToolBarTitle(themeDetailContent.getTitle());
    CommonUtils.updateToolbarLayoutInfo(ThemeStoreModule.getInstance().getThemeToolbarLayout(),
      themeDetailContent.getTitle(), subTitle, isLastAppliedAvailable, price,
      true, true);
  }

  /**
   * Builds a single banner ad for the TDA layout and places it in the small ad container;
   * mAdLoadingListener toggles the container.
   */
  private void initAds(View rootView) {
    mAdCardView = (RelativeLayout) rootView.findViewById(R.id.ts_detail_small_ad_layout);
    mAdView = (PublisherAdView) AdsUtilities.getGoogleAdView(mContext, AdsCategoryType.SMALL.getName(),
        ThemeStoreModule.getInstance()
            .getAdUnitId(AdsCategoryType.SMALL.getName(), LayoutType.TDA.getName()),
        new com.google.android.gms.ads.AdSize[] { com.google.android.gms.ads.AdSize.BANNER }, true,
        mAdLoadingListener);
    if (mAdView != null) {
      AdsUtilities.loadAd(mAdView, null);
      // The ad view may already be attached elsewhere, and a view can have only one parent, so it
      // is detached before being added here.
      if (mAdView.getParent() != null) {
        ((ViewGroup)mAdView.getParent()).removeAllViews();
      }
      mAdCardView.removeAllViews();
      mAdCardView.addView(mAdView);
    }
  }

  /**
   * Binds the views and click listeners. The apply label depends on whether the theme feature was
   * saved as existing.
   */
  private void initViews(View view) {
    mViewPager = (ViewPager) view.findViewById(R.id.ts_details_viewpager);

    mAdImageView = (ImageView) view.findViewById(R.id.ts_item_ad_advertisement_image);
    mThemeDescription = (TextView) view.findViewById(R.id.theme_description_tv);
    mThemeCategory = (TextView) view.findViewById(R.id.theme_category_tv);
    mApplybutton = (Button) view.findViewById(R.id.ts_details_apply_bt);
    if(mThemeStorePreferences.isThemeFeatureExists()) {
      mApplybutton.setText(getResources().getString(R.string.theme_download_apply));
    } else {
      mApplybutton.setText(getResources().getString(R.string.theme_download));
    }
    mApplybutton.setOnClickListener(this);
    mThemeTitle = (TextView) view.findViewById(R.id.ts_theme_title_tv);
    mLeftSizeTextView = (TextView) view.findViewById(R.id.ts_size_tv_left);
    mDownLoadIcon = (ImageView) view.findViewById(R.id.ts_download_icon);
    mDownloadTextView = (TextView) view.findViewById(R.id.ts_download_tv);
    mThemeSize = (TextView) view.findViewById(R.id.ts_size_tv);
    mGapBetweenButtons = view.findViewById(R.id.ts_details_gap_between_buttons_view);
    mUninstallbutton = (Button) view.findViewById(R.id.ts_details_uninstall_btn);
    mUninstallbutton.setOnClickListener(this);
    mProgressBar = (ProgressBar) view.findViewById(R.id.ts_details_progress_bar);
  }

  @Override public void onThemeApplied(String themePackageName) {

  }

  @Override public void onThemeApplyFailure(String themePackageName) {

  }

  /**
   * Shows fetched detail content. mPackageName is set before checkThemeStatus, which needs it, and
   * the buttons are updated last.
   */
  @Override public void onThemeDetailsItemReceived(ThemeDetailItem themeDetailItem) {
    if(mDialog.isShowing()){
      mDialog.dismiss();
    }
    mThemeDetailContent = themeDetailItem.getThemeDetailContent();
    setContent(mThemeDetailContent);
    initViewPager(mThemeDetailContent);
    mPackageName = mThemeDetailContent.getThemePackageName();
    checkThemeStatus();
  }

  @Override public void onMyThemeItemClicked(String themePakgName, ThemeDetailContent themeDetail,
      int mTothemeCount) {

  }

  /**
   * Sets the content directly, so onStart renders it without a fetch.
   */
  public void setMyThemeDetailContent(ThemeDetailContent themeContent, int position) {
    mThemeDetailContent = themeContent;
  }

  @Override public void onPopularItemClicked(String packageName, ThemeContent themeContent) {
  }

  /**
   * Keeps the list item and its id. fetchThemeDetailContent only sends a request once this has
   * been called.
   */
  public void setThemeContent(ThemeContent themeContent) {
    mThemeContent = themeContent;
    mThemeId = themeContent.getId();
  }

  /**
   * Local themes page through drawables from the engine; remote themes page through the detail's
   * image list.
   */
  private void initViewPager(ThemeDetailContent themeDetailContent) {
    if(mIsLocalTheme){
      mDrawableList = mThemeEngine.getPreviewList(themeDetailContent.getThemePackageName());
      ThemeStoreImagePagerAdapter im = new ThemeStoreImagePagerAdapter(getActivity(), null,
          mDrawableList, true, this);
      mViewPager.setAdapter(im);
    } else {
      ThemeStoreImagePagerAdapter im =
        new ThemeStoreImagePagerAdapter(getActivity(), themeDetailContent.getImages(), null,
          false, this);
      mViewPager.setAdapter(im);
    }
    // Right padding with no clipping lets part of the next preview show beside the current one.
    mViewPager.setClipToPadding(false);
    //Using Padding on page.
    int afterImageRightPadding = mContext.getResources()
        .getDimensionPixelOffset(R.dimen.ts_details_viewpager_item_paddingright);
    mViewPager.setPadding(0, 0, afterImageRightPadding, 0);
    // Using Page margin
    int pageMargin =
        mContext.getResources().getDimensionPixelOffset(R.dimen.ts_details_viewpager_pagemargin);
    mViewPager.setPageMargin(pageMargin);
    // Page height is 1.73 times the visible width. For example, a 1080 px display with 60 px
    // padding gives 1020 * 1.73 = 1764.6, cast to 1764 px.
    int totalWidth = getWidth() - afterImageRightPadding;
    mViewPager.getLayoutParams().height = (int) (totalWidth * 1.73);
    mViewPager.requestLayout();
  }

  // Returns the display width in pixels
  private int getWidth() {
    // Overwrites the resource metrics with the window's default display metrics, so the width is
    // that of the actual screen.
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics.widthPixels;
  }

  /**
   * Maps service status codes to button states. A null result counts as a failed install: the
   * state resets and the package is removed from the download and being-installed records.
   */
  @Override public void onStatusChanged(String packageName, String result) {
    CustomLog.v(TAG, "theme status - " + result);
    if(result != null) {
      switch (Integer.parseInt(result)) {
        case 1: // downloading
          mThemeStatus = THEME_DOWNLOADING;
          break;
        // Installed but not yet applied, so the apply button shows.
        case 4: // installed
          mThemeStatus = THEME_NOT_APPLIED;
          break;
        case 5: // install failed
          mThemeStatus = THEME_NOT_DOWNLOADED;
          mThemeStorePreferences.removeThemeFromCurrentDownloadList(packageName);
          mThemeStorePreferences.removeThemeBeingInstalled(packageName);
          break;
        default:
          break;
      }
    } else {
      mThemeStatus = THEME_NOT_DOWNLOADED;
      mThemeStorePreferences.removeThemeFromCurrentDownloadList(packageName);
      mThemeStorePreferences.removeThemeBeingInstalled(packageName);
    }

    // Runs for every result; codes with no case keep the previous state.
    setButtonStatus();
  }

  @Override public void publishDownloadStatus(String pkgName, int bytesReceived) {

  }

  /**
   * Every state except downloading makes the apply button clickable again and hides the progress
   * bar before the per-state layout is set.
   */
  private void setButtonStatus(){
    if(mThemeStatus != THEME_DOWNLOADING) {
      mApplybutton.setClickable(true);
      mProgressBar.setVisibility(View.GONE);
    }
    switch (mThemeStatus){
      // The default theme is current: only a non-clickable "applied" label shows.
      case SYSTEM_THEME_APPLIED:
        mUninstallbutton.setClickable(false);
        mUninstallbutton.setText(getResources().getString(R.string.theme_applied));
        mUninstallbutton.setVisibility(View.VISIBLE);
        mGapBetweenButtons.setVisibility(View.GONE);
        mApplybutton.setVisibility(View.GONE);
        break;

      case SYSTEM_THEME_NOT_APPLIED:
        mApplybutton.setVisibility(View.VISIBLE);
        mApplybutton.setText(getResources().getString(R.string.theme_apply));
        mGapBetweenButtons.setVisibility(View.GONE);
        mUninstallbutton.setVisibility(View.GONE);
        break;

      case THEME_NOT_DOWNLOADED:
        mApplybutton.setVisibility(View.VISIBLE);
        if(mThemeStorePreferences.isThemeFeatureExists()) {
          mApplybutton.setText(getResources().getString(R.string.theme_download_apply));
        } else {
          mApplybutton.setText(getResources().getString(R.string.theme_download));
        }
        mGapBetweenButtons.setVisibility(View.GONE);
        mUninstallbutton.setVisibility(View.GONE);
        break;

      // An installed theme can be applied or uninstalled, so both buttons show with the gap
      // between them.
      case THEME_NOT_APPLIED:
        mApplybutton.setVisibility(View.VISIBLE);
        mApplybutton.setText(getResources().getString(R.string.theme_apply));
        mGapBetweenButtons.setVisibility(View.VISIBLE);
        mUninstallbutton.setVisibility(View.VISIBLE);
        break;

      case THEME_APPLIED:
        mApplybutton.setVisibility(View.GONE);
        mGapBetweenButtons.setVisibility(View.GONE);
        mUninstallbutton.setVisibility(View.VISIBLE);
        break;

      // Downloading keeps the apply button visible but not clickable and shows the progress bar.
      case THEME_DOWNLOADING:
          mApplybutton.setClickable(false);
          mApplybutton.setVisibility(View.VISIBLE);
          mGapBetweenButtons.setVisibility(View.GONE);
          mUninstallbutton.setVisibility(View.GONE);
          mApplybutton.setText(getResources().getString(R.string.theme_downloading));
          mProgressBar.setVisibility(View.VISIBLE);
        break;

      default:
          break;
    }
  }

  /**
   * Dismisses any previous dialog before creating a new one, so only one progress dialog is on
   * screen.
   */
  private void showProgress(){
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
    }
    mDialog= new ProgressDialog(getActivity());
    mDialog.setMessage(mContext.getString(R.string.please_wait));
    mDialog.show();
  }

  /**
   * On timeout, the requests are cleared as not completed and the state goes back to not
   * downloaded. The button refresh goes to the UI thread only while the fragment is attached.
   */
  @Override public void onDownloadAndInstallTimeout() {
    mThemeDownloadError = false;
    clearOldThemeDownloadRequests(mThemeDetailContent.getThemePackageName(), false);
    mHandlerThemeDownloadSession = null;
    mThemeStatus = THEME_NOT_DOWNLOADED;
    if(isAdded()) {
      getActivity().runOnUiThread(mButtonStatusRunnable);
    }
  }

  /**
   * Marks the theme as local and records download events, but does not change mThemeStatus; the
   * buttons change only when a status or other callback arrives.
   */
  @Override public void onDownloadCompleted(final String packageName) {
    mThemeDownloadError = false;
    if (mContext != null && mThemeDetailContent != null) {
      mIsLocalTheme = true;
      mThemeEngine.trackEvent(mThemeDetailContent.getId(),"DOWNLOADED");
      AppModule.getInstance().getAnalyticsMonitor().trackEvent("Themes", "Themes", "Downloaded",
          packageName, 0L);
      FcmNotificationUtil.storeFcmFeedBack(mContext.getApplicationContext(), "4", "0",
          "" + mThemeDetailContent.getId(), "EVT", "Themes");
    }
  }

  /**
   * Clears the request as completed, resets the state and sets the error flag, so onResume will
   * not show downloading again.
   */
  @Override public void onDownloadError(String packageName, String errorMsg) {
    if (packageName != null) {
      clearOldThemeDownloadRequests(packageName, true);
    }
    mThemeStatus = THEME_NOT_DOWNLOADED;
    mThemeDownloadError = true;
    if(isAdded()) {
      getActivity().runOnUiThread(mButtonStatusRunnable);
    }
     showToastMessage(errorMsg);
  }

  @Override public void onDownloadFailed(String packageName, String errorMsg, int sessionId) {
    if (packageName != null) {
      clearOldThemeDownloadRequests(packageName, true);
    }
    mThemeStatus = THEME_NOT_DOWNLOADED;
    mThemeDownloadError = true;
    if(isAdded()) {
      getActivity().runOnUiThread(mButtonStatusRunnable);
    }
    showToastMessage(errorMsg);
  }

  /**
   * Only the state and toast change here; stored download requests are left as they are.
   */
  @Override public void onInstallationFailed(String packageName, String errorMsg) {
    mThemeStatus = THEME_NOT_DOWNLOADED;
    if(isAdded()) {
      getActivity().runOnUiThread(mButtonStatusRunnable);
    }
    showToastMessage(errorMsg);
  }

  /**
   * Uninstalling sends the screen back. If the fragment is detached or the activity is in the
   * background, the exit waits for onResume.
   */
  @Override public void onThemeUninstalled(String packageName) {
    mThemeStatus = THEME_NOT_DOWNLOADED;
    mIsLocalTheme = false;
    if(isAdded()) {
      getActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          if (((ThemeStoreActivity)getActivity()).isInForeground()) {
            ((ThemeStoreActivity)getActivity()).onBackPressed();
          } else {
            mShouldExitFromDetailScreen = true;
          }
        }
      });
    } else {
      mShouldExitFromDetailScreen = true;
    }
  }

  /**
   * On every resume: clear old requests, restore the downloading state, handle a deferred exit,
   * refresh feature availability and resume the ad.
   */
  @Override public void onResume() {
    super.onResume();
    if(mThemeDetailContent != null) {
      // Old requests are cleared before checking whether a download is still in progress, so the
      // check only sees what remains.
      clearOldThemeDownloadRequests(mThemeDetailContent.getThemePackageName(), false);
      if(mThemeStorePreferences != null
              && mThemeStorePreferences.isDownloadInProgress(mThemeDetailContent.getThemePackageName())){
        // After a failed download, the button stays on its error state even if preferences still
        // list the package.
        if(!mThemeDownloadError) {
          mThemeDownloadError = false;
          mThemeStatus = THEME_DOWNLOADING;
          setButtonStatus();
        }
      }
    }
    // The flag is cleared before leaving, so the exit happens once. The fragment pops its back
    // stack entry when there is one, and otherwise uses the activity's back action.
    if (getActivity() != null && mShouldExitFromDetailScreen) {
      mShouldExitFromDetailScreen = false;
      if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
        getActivity().getSupportFragmentManager().popBackStackImmediate();
      } else {
        getActivity().onBackPressed();
      }
    }
    // Feature availability is saved only when it turns true; this code never writes false.
    if(getActivity() != null){
      isThemeFeatureAvailable = ThemeStoreModule.getInstance().getThemeServiceManager().
              isThemeStoreFeatureAvailable(getActivity().getApplicationContext());
      if(!mThemeStorePreferences.isThemeFeatureExists() && isThemeFeatureAvailable){
        mThemeStorePreferences.saveThemeFeatureState(isThemeFeatureAvailable);
      }
    }
    if (mAdView != null) {
      mAdView.resume();
    }
  }

  @Override public void onPause() {
    super.onPause();
    if (mAdView != null) {
      mAdView.pause();
    }
  }

  @Override protected void setDataListener() {

  }

  @Override protected void removeDataListener() {

  }

  /**
   * Callbacks may arrive off the main thread, so the toast is posted through a main-looper
   * handler. A null message, or the text "null", is replaced with a default error string.
   */
  private void showToastMessage(String errorMsg) {
    if (mMainThreadHandler == null) {
      mMainThreadHandler = new Handler(Looper.getMainLooper());
    }
    final String errorMessage = errorMsg;
    mMainThreadHandler.post(new Runnable() {
      @Override public void run() {
        if (mContext != null) {
          String msg = errorMessage;
          if (errorMessage == null || "null".equalsIgnoreCase(errorMessage.trim())) {
            msg = mContext.getResources().getString(R.string.ts_default_error_message);
          }
          Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Opens the full-screen viewer with the bundle. Local drawables are passed through the static
   * Constants.DRAWABLE_LIST rather than the intent, and are set only when non-null.
   */
  @Override public void onPopularDetailItemClicked(Bundle bundle, List<Drawable> drawableList) {
    Intent intent = new Intent(getActivity(), ThemeFullScreenImageActivity.class);
    intent.putExtra("data", bundle);
    if(drawableList != null){
      Constants.DRAWABLE_LIST = drawableList;
    }
    startActivity(intent);
  }

  @Override public void onInstallationCompleted(String packageName) {
  }

  /**
   * Shared runnable that lets background callbacks refresh the buttons through runOnUiThread.
   */
  private Runnable mButtonStatusRunnable = new Runnable() {
    @Override public void run() {
      setButtonStatus();
    }
  };
}
