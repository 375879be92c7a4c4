/*
 * Shows the details of one store wallpaper and drives its download, apply and delete through the
 * shared wallpaper engine. The host calls setWallpaperContent before the fragment starts. onStart
 * then either renders the stored details of a downloaded item or asks the data manager for them,
 * and onWallpaperDetailsItemReceived builds the WallPaperInfo that the buttons act on. A click
 * records an action label and type, checks the storage permission, then calls the engine. Engine
 * callbacks update mWallPaperStatus, and setButtonStatus maps that status onto the buttons. The
 * screen also counts detail views per day to pace interstitial ads, and it hosts a banner ad.
 */
package com.rallenex.themestore.ui.wallpaper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.rallenex.common.AppModule;
import com.rallenex.common.AppModulePreferences;
import com.rallenex.common.CustomLog;
import com.rallenex.common.analytics.AnalyticsMonitor;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.common.fcm.FcmNotificationUtil;
import com.rallenex.common.utilities.AdLoadingListener;
import com.rallenex.common.utilities.AdsCategoryType;
import com.rallenex.common.utilities.AdsUtilities;
import com.rallenex.common.utilities.NetworkUtils;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.core.wallpaper.WallPaperEngine;
import com.rallenex.themestore.datamanager.ThemeStoreDataManager;
import com.rallenex.themestore.model.layout.LayoutItem;
import com.rallenex.themestore.model.wallpaper.WallPaperInfo;
import com.rallenex.themestore.model.wallpaper.WallpaperContent;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailItem;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailsContent;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreApiManager;
import com.rallenex.themestore.ui.base.ThemeStoreBaseFragment;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.rallenex.themestore.ui.wallpaper.listener.WallpaperBottomNavItemClickListener;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.CommonUtils;
import com.rallenex.themestore.utilities.LayoutType;
import com.steroid.launcher.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class WallpaperDetailFragment extends ThemeStoreBaseFragment implements View.OnClickListener,
  WallPaperEngine.WallPaperCallback, ThemeStoreDataManager.DataListener,
  ThemeStoreApiManager.ApiManagerListener, WallpaperBottomNavItemClickListener {

  private static final String TAG = WallpaperDetailFragment.class.getSimpleName();
  /**
   * Status codes kept in mWallPaperStatus. checkWallPaperStatus derives them from the engine, and
   * clicks and engine callbacks also set them.
   */
  private final int WALLPAPER_NOT_DOWNLOADED = 1;
  private final int WALLPAPER_DOWNLOADED_APPLIED = 2;
  private final int WALLPAPER_DOWNLOADED = 3;
  private final int WALLPAPER_DOWNLOADING = 4;
  private WallpaperContent mWallpaperContent;
  private WallPaperInfo mWallPaperInfo;
  private ImageView mWallpaperImage;
  /**
   * -1 means the status is not known yet. setButtonStatus has no case for it, so the buttons keep
   * their current visibility and only become clickable.
   */
  private int mWallPaperStatus = -1;
  private Button mApplybutton, mSetButton;
  private Button mUninstallbutton;
  private View mGapBetweenButtons;
  private ProgressBar mProgressBar;
  private WallpaperDetailsContent mWallpaperDetailsContent;
  private ProgressDialog mDialog;
  private TextView mWallpaperSize;
  private TextView mDownloadTextView;
  private ImageView mDownLoadIcon;
  private Context mContext;
  private String mAction;
  private RelativeLayout mAdCardView;
  private PublisherAdView mAdView;
  private ThemeStoreDataManager mThemeStoreDataManager;
  private Dialog mDeleteDialog;
  private long mWallpaperId;
  /**
   * True when the wallpaper is known to be stored locally. It decides whether onStart fetches
   * details again and whether the apply and set buttons apply directly instead of downloading.
   */
  private boolean mIsOffline = false;
  /**
   * Shows or hides the banner container depending on whether the ad loads. The null checks cover
   * screens where initAds never ran because the network was down.
   */
  private final AdLoadingListener mAdLoadingListener = new AdLoadingListener() {

    @Override public void onAdFailedToLoad() {
      if (mAdCardView != null) {
        mAdCardView.setVisibility(View.GONE);
      }
    }

    @Override public void onAdLoaded() {
      if (mAdCardView != null) {
        mAdCardView.setVisibility(View.VISIBLE);
      }
    }
  };
  /**
   * Set only by the set button, so that onWallPaperDownloaded applies the wallpaper as soon as the
   * download it started finishes. The other buttons clear it.
   */
  private boolean mIsSetWallpaperClicked = false;
  /**
   * Limits onError to one automatic refetch. Each onStart that fetches resets it.
   */
  private boolean mIsDetailRefetched = false;
  /**
   * 1 download, 2 delete, 4 apply. It is also used as the permission request code, so
   * onRequestPermissionsResult can resume the same action.
   */
  private int mActionType = -1;
  /**
   * Posted with runOnUiThread from engine callbacks, so the button views change on the main
   * thread.
   */
  private Runnable mButtonStatusRunnable = new Runnable() {
    @Override public void run() {
      setButtonStatus();
    }
  };
  /**
   * Applies the current wallpaper. It is skipped while no WallPaperInfo exists yet.
   */
  private Runnable mApplyWallpaperRunnable = new Runnable() {
    @Override public void run() {
      if (mWallPaperInfo != null) {
        ThemeStoreModule.getInstance().getWallPaperEngine().applySelected(mContext, mWallPaperInfo);
      }

    }
  };

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = getActivity();
    // The data manager is built from fields the base fragment provides. Its detail results come
    // back through onWallpaperDetailsItemReceived and onError.
    mThemeStoreDataManager = ThemeStoreDataManager.getInstance(getContext().getApplicationContext(),
      mRxBusRelay, mApiManager, mAppPreferences);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Registers for engine callbacks. onDestroy unregisters.
    ThemeStoreModule.getInstance().getWallPaperEngine().registerCallback(this);

  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Ad pacing runs only when the network check passes and the activity was not launched with the
    // "notification" intent action.
    if (NetworkStateManager.getInstance().isNetworkConnectedForceCheck()) {
     Intent intent =  getActivity().getIntent();
      boolean isNotificationLaunch = (intent != null && "notification".equals(intent.getAction()));
       if(!isNotificationLaunch){
        AppModulePreferences appModulePreferences = AppModulePreferences.getInstance();
        // The stored value is a JSON object of strings that gives the ad unit "id" and the two
        // limits.
        String adUnitObj = AppModulePreferences.getInstance().getUrl("themes_ad_unit");
        Type type = new com.google.gson.reflect.TypeToken<HashMap<String, String>>() {
        }.getType();
        // Defaults used when no config is stored: at most 5 ads a day, one every 3 detail views.
        int maxLimitADsPerDay = 5, maxViewsPerAds = 3;
        String adUnitId = null;
        if (!TextUtils.isEmpty(adUnitObj)) {
          HashMap<String, String> map = new Gson().fromJson(adUnitObj, type);
          // Both limits are parsed from the stored JSON. A missing or non-numeric field stops
          // parsing, and the limits not yet parsed keep their defaults.
          try {
            maxLimitADsPerDay = Integer.parseInt(map.get("max_limit_day"));
            maxViewsPerAds = Integer.parseInt(map.get("max_views_ad_display"));
          } catch (NumberFormatException ex) {
            CustomLog.i(TAG, "Invalid ad limit configuration");
          }
          // The unit id is read even when the limits failed to parse, so ads can still run with
          // the default limits.
          adUnitId = map.get("id");
        }
        if (!TextUtils.isEmpty(adUnitId)) {
          // The day of the month serves as the day key. When the stored day differs or none is
          // stored, the view counter restarts at 0. For example, last 14 and today 15 gives a
          // reset.
          int current = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
          int lastAdsShown = appModulePreferences.getInt("last_ad_shown");
          if (lastAdsShown <= 0 || lastAdsShown != current) {
            appModulePreferences
              .commitInt("theme_wallpaper_details_count", 0);
            appModulePreferences
              .commitInt("last_ad_shown", current);
          }
          int value = appModulePreferences
            .getInt("theme_wallpaper_details_count");
          value += 1;
          // With the defaults, views 3, 6, 9, 12 and 15 load an interstitial, because value % 3 ==
          // 0 and value <= 15. View 18 passes the modulo test but exceeds 15, so no more ads load
          // that day.
          if (value % maxViewsPerAds == 0 && value <= maxLimitADsPerDay * maxViewsPerAds) {
            AdsUtilities.loadInterstitialAd(mContext, adUnitId);
          }
          // The counter is saved on every counted view, not only when an ad loads.
          appModulePreferences.commitInt("theme_wallpaper_details_count", value);
        }
      }
    }
    View fragmentLayout = inflater.inflate(R.layout.fragment_wallpaper_store_details, container, false);
    initViews(fragmentLayout);
    // The banner is built only when the network is available. Otherwise its container is hidden.
    if (NetworkUtils.isNetworkAvailable(mContext)) {
      initAds(fragmentLayout);
    } else {
      hideAds(fragmentLayout);
    }
    return fragmentLayout;
  }

  private void hideAds(View fragmentLayout) {
    RelativeLayout relativeLayout = (RelativeLayout) fragmentLayout.findViewById(R.id.ts_wall_detail_small_ad_layout);
    relativeLayout.setVisibility(View.GONE);
  }

  /**
   * Builds a small banner for the WDA layout's ad unit and loads it. The view is detached from any
   * previous parent before it is inserted, since Android lets a view have only one parent.
   */
  private void initAds(View fragmentLayout) {
    RelativeLayout relativeLayout = (RelativeLayout) fragmentLayout.findViewById(R.id.ts_wall_detail_small_ad_layout);
    mAdCardView = relativeLayout;
    mAdView = (PublisherAdView) AdsUtilities
      .getGoogleAdView(mContext, AdsCategoryType.SMALL.getName(),
        ThemeStoreModule.getInstance()
          .getAdUnitId(AdsCategoryType.SMALL.getName(), LayoutType.WDA.getName()),
        new com.google.android.gms.ads.AdSize[] { com.google.android.gms.ads.AdSize.BANNER }, true,
        mAdLoadingListener);
    if (mAdView != null) {
      AdsUtilities
        .loadAd(mAdView,
          null);
      if (mAdView.getParent() != null) {
        ((ViewGroup) mAdView.getParent()).removeAllViews();
      }
      relativeLayout.removeAllViews();
      relativeLayout.addView(mAdView);
    }
  }

  /**
   * Bottom navigation callbacks have empty bodies on this screen.
   */
  @Override
  public void onPopularItemClicked(WallpaperContent wallpaperContent, int position) {

  }

  @Override
  public void onPopularDetailItemClicked(List<Drawable> list) {

  }

  @Override
  public void onMyWallpapersItemClicked(WallpaperContent wallpaperContent, int position) {

  }

  /**
   * Destroys the banner and unregisters from the engine. The cast requires the host activity to be
   * a ThemeStoreActivity.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (mAdView != null) {
      mAdView.destroy();
    }
    ((ThemeStoreActivity) getActivity()).removeWallpaperDetailFragment();
    ThemeStoreModule.getInstance().getWallPaperEngine().unregisterCallback();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * Re-derives the status when the screen returns, for example from the settings screen. It is
   * skipped while this screen shows a running download, so that status stays DOWNLOADING.
   */
  @Override public void onResume() {
    super.onResume();
    if (mWallPaperInfo != null && isAdded() && mWallPaperStatus != WALLPAPER_DOWNLOADING) {
      checkWallPaperStatus();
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

  /**
   * A downloaded item renders its stored details with no request. Any other item fetches them
   * again and gets a fresh automatic retry.
   */
  @Override public void onStart() {
    super.onStart();
    ThemeStoreActivity themeStoreActivity = (ThemeStoreActivity) getActivity();
    if (themeStoreActivity != null) {
      themeStoreActivity.showHomeButton(true, true);
      themeStoreActivity.showToolbar();
      if (mIsOffline && mWallpaperDetailsContent != null) {
        setContent(mWallpaperDetailsContent);
      } else {
        mIsDetailRefetched = false;
        fetchWallpaperDetailContent();
      }
    }
  }

  /**
   * A request is made only after setWallpaperContent has set mWallpaperContent and when a detail
   * URL is configured. Results arrive in onWallpaperDetailsItemReceived or onError.
   */
  private void fetchWallpaperDetailContent() {
    CustomLog.i(TAG, "API calling");
    showProgress();
    String detailsUrl = mAppPreferences.getContentUrl(CategoryType.WALLPAPER_DETAIL.getName());
    // The progress dialog is shown even when no request is made. It is dismissed when details
    // arrive, when a later fetch shows a new one, or on an offline server error.
    if (mWallpaperContent != null && detailsUrl != null) {
      mThemeStoreDataManager.getWallpaperDetails(detailsUrl, mWallpaperId);
    }
  }

  /**
   * Reports a confirmed delete to the engine and to analytics. mWallPaperInfo must be non-null
   * here.
   */
  private void trackEvent() {
    AnalyticsMonitor analyticsMonitor = AppModule.getInstance().getAnalyticsMonitor();
    ThemeStoreModule.getInstance().getWallPaperEngine()
      .trackWallpaperEvent(mWallPaperInfo.getId(), "DELETED");
    analyticsMonitor
      .trackEvent("Wallpapers", "Wallpapers", "Deleted",
        String.valueOf(mWallPaperInfo.getId()), 0L);
  }

  /**
   * Dismisses any dialog still showing before creating a new one, so that only one progress dialog
   * is on screen.
   */
  private void showProgress() {
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
    }
    mDialog = new ProgressDialog(getActivity());
    mDialog.setMessage(getResources().getString(R.string.please_wait));
    mDialog.show();
  }

  /**
   * Renders size, image, download count and price, and updates the toolbar. For example, a paid
   * item with price "30" shows "30" followed by the rupee string. A free item shows the free
   * label.
   */
  private void setContent(WallpaperDetailsContent content) {
    ThemeStoreActivity themeStoreActivity = (ThemeStoreActivity) getActivity();
    mWallpaperSize.setText(content.getSize());
    // The image loads only when a URL is present. The placeholder shows while it loads.
    if(content.getImage()!=null)
    Picasso.with(mContext)
      .load(content.getImage())
      .placeholder(mContext.getResources().getDrawable(R.drawable.thumbnail_theme_landing, null))
      .into(mWallpaperImage);
    // When download counts are hidden, the size is hidden too, even though it was set above.
    if (mAppPreferences.isHideDownloadCount())
    {
      mDownLoadIcon.setVisibility(View.GONE);
      mDownloadTextView.setVisibility(View.GONE);
      mWallpaperSize.setVisibility(View.GONE);
    } else {
      mDownLoadIcon.setVisibility(View.VISIBLE);
      mDownloadTextView.setVisibility(View.VISIBLE);
      mWallpaperSize.setVisibility(View.VISIBLE);
      mDownloadTextView.setText(String.valueOf(content.getDownloads()));
      mWallpaperSize.setText(content.getSize());
    }
    String mPrice;
    if (!content.isPaid()) {
      mPrice = getResources().getString(R.string.theme_free);
      themeStoreActivity.setToolbarFreeText(mPrice);
    } else {
      mPrice = content.getPrice() + getString(R.string.theme_store_price_rupee);
      themeStoreActivity.setToolbarFreeText(mPrice);
    }
    // tab 0 is the wallpaper store tab
    if (themeStoreActivity.getCurrentTab() == 0) {
      themeStoreActivity.setThemeAppliedDate(null);
      themeStoreActivity.setToolBarTitle(content.getCategoryName());
          CommonUtils
            .updateToolbarLayoutInfo(
              ThemeStoreModule.getInstance().getWallpaperToolbarLayout(),
              content.getCategoryName(), "", false, mPrice,
              true, true);
    }
  }

  /**
   * The apply and set buttons start non-clickable. setButtonStatus enables them once a status is
   * known.
   */
  private void initViews(View view) {
    mWallpaperImage = (ImageView) view.findViewById(R.id.wallpaper_img);
    mWallpaperImage.setOnClickListener(this);
    mApplybutton = ((Button) view.findViewById(R.id.wp_details_apply_bt));
    mApplybutton.setOnClickListener(this);
    mApplybutton.setClickable(false);
    mSetButton = ((Button) view.findViewById(R.id.wp_details_set_btn));
    mSetButton.setOnClickListener(this);
    mSetButton.setClickable(false);
    mDownLoadIcon = (ImageView) view.findViewById(R.id.wp_download_icon);
    mDownloadTextView = (TextView) view.findViewById(R.id.wp_download_tv);
    mWallpaperSize = (TextView) view.findViewById(R.id.wp_size_tv);
    mGapBetweenButtons = (View) view.findViewById(R.id.wp_details_gap_between_buttons_view);
    mUninstallbutton = ((Button) view.findViewById(R.id.wp_details_uninstall_btn));
    mUninstallbutton.setOnClickListener(this);
    mProgressBar = (ProgressBar) view.findViewById(R.id.wp_details_progress_bar);
  }

  /**
   * Must run before onStart. A downloaded item gets a WallPaperInfo at once from its stored
   * details, so its buttons work without a fetch. For any other item, mWallPaperInfo stays null
   * until the details arrive.
   */
  public void setWallpaperContent(WallpaperContent wallpaperContent,
    int index) {
    mWallpaperContent = wallpaperContent;
    mWallpaperId = mWallpaperContent.getId();
    mIsOffline = mWallpaperContent.isDownloaded();
    if (mIsOffline) {
      mWallpaperDetailsContent = mWallpaperContent.getWallpaperDetailsContent();
      mWallpaperDetailsContent.setDownloaded(mIsOffline);
      mWallpaperDetailsContent.setId(mWallpaperId);
      mWallPaperInfo = new WallPaperInfo();
      mWallPaperInfo.setId(mWallpaperId);
      mWallPaperInfo.setWallpaperDetailsContent(mWallpaperDetailsContent);
    }
  }

  /**
   * Clicks are ignored once the fragment is detached.
   */
  @Override public void onClick(View view) {
    if (isAdded()) {
      switch (view.getId()) {
        case R.id.wallpaper_img:
          launchFullScreenImage();
          break;
        case R.id.wp_details_apply_bt:
          mAction = getString(R.string.wallpaper_download);
          mActionType = 1;
          mIsSetWallpaperClicked = false;
          // A downloaded item is applied right away, and this path does no permission check. Any
          // other item downloads, which needs a connection.
          if (mIsOffline && (mWallPaperStatus == WALLPAPER_DOWNLOADED || mWallPaperStatus == WALLPAPER_DOWNLOADED_APPLIED)) {
            ThemeStoreModule.getInstance().getWallPaperEngine()
              .applySelected(mContext, mWallPaperInfo);
          } else {
            if (!NetworkStateManager.getInstance().isNetworkConnected()) {
              CommonUtils.showShortToast(mContext,
                mContext.getString(R.string.ts_error_msg_no_connection_retry));
            } else {
              downloadAction();
            }
          }

          break;
        case R.id.wp_details_uninstall_btn:
          mIsSetWallpaperClicked = false;
          mAction = getString(R.string.delete);
          mActionType = 2;
          deleteAction();
          break;
        case R.id.wp_details_set_btn:
          mAction = getString(R.string.wallpaper_apply);
          mActionType = 4;
          mIsSetWallpaperClicked = true;
          // A downloaded item is applied after a permission check. Otherwise the action becomes a
          // download, and mIsSetWallpaperClicked stays set so the wallpaper is applied once the
          // download finishes.
          if (mIsOffline && (mWallPaperStatus == WALLPAPER_DOWNLOADED || mWallPaperStatus == WALLPAPER_DOWNLOADED_APPLIED)) {
            applyAction();
          } else {
						if (!NetworkStateManager.getInstance().isNetworkConnected()) {
						  CommonUtils.showShortToast(mContext,
							mContext.getString(R.string.ts_error_msg_no_connection_retry));
						} else {
						  mAction = getString(R.string.wallpaper_download);
						  mActionType = 1;
						  downloadAction();
						}
          }
          break;
			  default:
				break;
      }
    }
  }

  /**
   * The dialog opens only for a downloaded status with known info. Otherwise nothing happens.
   * Without permission, the explanation dialog shows first.
   */
  private void deleteAction() {
    if (isStoragePermissionEnabled()) {
      if ((mWallPaperStatus == WALLPAPER_DOWNLOADED || mWallPaperStatus == WALLPAPER_DOWNLOADED_APPLIED)
        && mWallPaperInfo != null) {
        showDeleteDialog();
      }
    } else {
      showFirstPermissionInfoDialog();
    }

  }

  /**
   * The engine runs one download at a time. The status and UI switch to downloading before the
   * download starts, which makes the download button non-clickable against repeat taps.
   */
  private void downloadAction() {
    if (isStoragePermissionEnabled()) {
      if (!ThemeStoreModule.getInstance().getWallPaperEngine().isDownloadInProgress()) {
        mWallPaperStatus = WALLPAPER_DOWNLOADING;
        setProgressDownloading();
        setButtonStatus();
        ThemeStoreModule.getInstance().getWallPaperEngine()
          .downloadWallPaper(getActivity(), mWallPaperInfo);
      } else {

        CommonUtils.showShortToast(mContext,
          mContext.getString(R.string.wallpaper_already_download_in_progress));
      }
    } else {
      showFirstPermissionInfoDialog();
    }
  }

  private void applyAction() {
    if (isStoragePermissionEnabled()) {
      ThemeStoreModule.getInstance().getWallPaperEngine().applySelected(mContext, mWallPaperInfo);
    } else {
      showFirstPermissionInfoDialog();
    }
  }

  /**
   * The positive button cancels and the negative button deletes. The delete passes a one-element
   * list, and the engine reports back through onWallPaperDeleted.
   */
  private void showDeleteDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(getResources().getString(R.string.delete_dialog_message));
    builder.setPositiveButton(getResources().getString(R.string.wallpaper_cancel),
      new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int id) {
          mDeleteDialog.dismiss();
        }
      });
    builder.setNegativeButton(getResources().getString(R.string.delete),
      new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int id) {
          mDeleteDialog.dismiss();
          ArrayList<WallPaperInfo> wallPaperInfoList = new ArrayList<WallPaperInfo>();
          wallPaperInfoList.add(mWallPaperInfo);
          ThemeStoreModule.getInstance().getWallPaperEngine().deleteWallPapers(wallPaperInfoList);
          trackEvent();
        }
      });
    mDeleteDialog = builder.create();
    mDeleteDialog.show();
  }

  /**
   * When the action label equals the apply string, half the screen width is added to the bar's
   * right margin. For example, a 1080 px screen adds 540 px to the existing margin.
   */
  private void setProgressDownloading() {
    if (!TextUtils.isEmpty(mAction) && mAction.equalsIgnoreCase(getString(R.string.wallpaper_apply))) {
      int width = getDeviceWidth() / 2;
      RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
      lParams.rightMargin = lParams.rightMargin + width;
      mProgressBar.requestLayout();
    }
    mProgressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Width in pixels of the default display.
   */
  private int getDeviceWidth() {
    DisplayMetrics displaymetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    return displaymetrics.widthPixels;

  }

  /**
   * Checks run in order: download in progress, not downloaded, downloaded and applied, then
   * downloaded. mIsOffline is true only for the two downloaded states. With no info, the status is
   * unchanged, but the buttons are still refreshed.
   */
  private void checkWallPaperStatus() {
    if (mWallPaperInfo != null) {
      if (ThemeStoreModule.getInstance().getWallPaperEngine().isDownloadInProgress(mWallPaperInfo)) {
        mWallPaperStatus = WALLPAPER_DOWNLOADING;
        mIsOffline = false;
      } else if (!ThemeStoreModule.getInstance().getWallPaperEngine().isWallPaperDownloaded(mWallPaperInfo)) {
        mWallPaperStatus = WALLPAPER_NOT_DOWNLOADED;
        mIsOffline = false;
      } else if (ThemeStoreModule.getInstance().getWallPaperEngine().isWallPaperDownloaded(mWallPaperInfo)
        && ThemeStoreModule.getInstance().getWallPaperEngine().isAppliedWallPaper(mWallPaperInfo)) {
        mWallPaperStatus = WALLPAPER_DOWNLOADED_APPLIED;
        mIsOffline = true;
      } else if (ThemeStoreModule.getInstance().getWallPaperEngine().isWallPaperDownloaded(mWallPaperInfo)) {
        mWallPaperStatus = WALLPAPER_DOWNLOADED;
        mIsOffline = true;
      }
    }

    setButtonStatus();
  }

  /**
   * Re-checks the status only when this wallpaper is not marked offline and is in the deleted
   * list. In every other case, including the usual delete of a downloaded item from this screen,
   * the screen is closed through a back press.
   */
  @Override
  public void onWallPaperDeleted(List<WallPaperInfo> list) {
    if(isAdded()) {
      if(!mIsOffline
           && list != null && list.size() > 0 && list.contains(mWallPaperInfo)){
        checkWallPaperStatus();
      }else {
        getActivity().onBackPressed();
      }

    }
  }

  @Override
  public void onWallPaperApplied() {

  }

  /**
   * Marks the wallpaper as not downloaded and refreshes the buttons on the main thread, so the
   * download can be tried again.
   */
  @Override
  public void onWallPaperDownloadFailed() {
    ThemeStoreModule.getInstance().getWallPaperEngine().resetFlags();
    mWallPaperStatus = WALLPAPER_NOT_DOWNLOADED;
    if(isAdded()){
      getActivity().runOnUiThread(mButtonStatusRunnable);
    }
  }

  /**
   * The status is set before the buttons refresh. A pending set request is applied once, then
   * cleared. The download events are recorded even when the fragment is detached, as long as
   * details exist.
   */
  @Override
  public void onWallPaperDownloaded() {
    mIsOffline = true;
    mWallPaperStatus = WALLPAPER_DOWNLOADED;
    if(isAdded()) {
      getActivity().runOnUiThread(mButtonStatusRunnable);
      if (mIsSetWallpaperClicked) {
        getActivity().runOnUiThread(mApplyWallpaperRunnable);
        mIsSetWallpaperClicked = false;
      }
    }
    if (mWallpaperDetailsContent != null) {
      ThemeStoreModule.getInstance().getWallPaperEngine()
        .trackWallpaperEvent(mWallpaperDetailsContent.getId(), "DOWNLOADED");
      AppModule.getInstance().getAnalyticsMonitor().trackEvent("Wallpapers",
        "Wallpapers",
        "Downloaded", String.valueOf(mWallpaperDetailsContent.getId()), 0L);
      FcmNotificationUtil.storeFcmFeedBack(mContext.getApplicationContext(), "4",
        "0",
        "" + mWallpaperDetailsContent.getId(), "EVT", "Wallpaper");

    }
  }

  /**
   * The engine's flags are reset for every status except DOWNLOADING. Both buttons become
   * clickable, then each case sets visibility and labels.
   */
  private void setButtonStatus() {
    if(mWallPaperStatus!=WALLPAPER_DOWNLOADING) {
      ThemeStoreModule.getInstance().getWallPaperEngine().resetFlags();
    }
    mSetButton.setClickable(true);
    mApplybutton.setClickable(true);
    switch (mWallPaperStatus) {

      case WALLPAPER_NOT_DOWNLOADED:
        mProgressBar.setVisibility(View.GONE);
        mApplybutton.setVisibility(View.VISIBLE);
        mGapBetweenButtons.setVisibility(View.VISIBLE);
        mUninstallbutton.setVisibility(View.GONE);
        mApplybutton.setText(getResources().getString(R.string.wallpaper_download));
        mSetButton.setVisibility(View.VISIBLE);
        mSetButton.setText(getResources().getString(R.string.set_as_wallpaper));
        break;
      // The applied and downloaded states render the same way: the download button is hidden,
      // delete is shown, and the set button keeps its previous label.
      case WALLPAPER_DOWNLOADED_APPLIED:
        mProgressBar.setVisibility(View.GONE);
        mApplybutton.setVisibility(View.GONE);
        mGapBetweenButtons.setVisibility(View.VISIBLE);
        mSetButton.setVisibility(View.VISIBLE);
        mUninstallbutton.setVisibility(View.VISIBLE);
        mUninstallbutton.setText(getResources().getText(R.string.delete));
        break;
      case WALLPAPER_DOWNLOADED:
        mProgressBar.setVisibility(View.GONE);
        mApplybutton.setVisibility(View.GONE);
        mGapBetweenButtons.setVisibility(View.VISIBLE);
        mSetButton.setVisibility(View.VISIBLE);
        mUninstallbutton.setVisibility(View.VISIBLE);
        mUninstallbutton.setText(getResources().getText(R.string.delete));
        break;
      // While downloading, the download button stays visible but cannot be clicked. The set button
      // can still be clicked.
      case WALLPAPER_DOWNLOADING:
        mProgressBar.setVisibility(View.VISIBLE);
        mApplybutton.setVisibility(View.VISIBLE);
        mUninstallbutton.setVisibility(View.GONE);
        mApplybutton.setClickable(false);
        mApplybutton.setText(getResources().getString(R.string.wallpaper_download));
        mSetButton.setVisibility(View.VISIBLE);
        mGapBetweenButtons.setVisibility(View.VISIBLE);
        mSetButton.setText(getResources().getString(R.string.set_as_wallpaper));
        break;
    }

  }

  /**
   * Explains the need for the storage permission, with the current action label in the message. OK
   * starts the system request.
   */
  private void showFirstPermissionInfoDialog() {
    String action = getString(R.string.permission_format_message, mAction);
    new AlertDialog.Builder(getContext())
      .setTitle(R.string.permission_title)
      .setMessage(action)
      .setPositiveButton(R.string.wallpaper_dialog_ok,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            requestPermission();
          }
        })
      .create().show();
  }

  /**
   * Used when the system will not show its own request again. It opens this app's details page in
   * the system settings so the user can grant the permission there.
   */
  private void showPermissionDialog() {
    String message =
      getString(R.string.permission_message,
        mAction);
    new AlertDialog.Builder(getContext())
      .setTitle(R.string.permission_title)
      .setMessage(message)
      .setPositiveButton(R.string.grant_access,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (isAdded()) {
              Intent myAppSettings =
                new Intent();
              myAppSettings
                .setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
              Uri uri =
                Uri.fromParts(getResources().getString(R.string.wallpaper_package),
                  getActivity().getPackageName(), null);
              myAppSettings.setData(uri);
              startActivity(myAppSettings);
            }
          }
        }).setNegativeButton(R.string.deny_access,
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      }).create().show();
  }

  /**
   * An empty result, such as a cancelled request, is ignored. A denial shows a toast that names
   * the current action.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
    int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (grantResults != null && grantResults.length > 0) {
      // request codes are the action types: 1 download, 4 apply, 2 delete
      if (requestCode == 1) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          downloadAction();
        } else {
          CommonUtils.showShortToast(mContext,
            mContext.getString(R.string.deny_message, mAction));
        }
      }else if (requestCode == 4) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyAction();
        } else {
          CommonUtils.showShortToast(mContext,
            mContext.getString(R.string.deny_message, mAction));
        }
      } else if (requestCode == 2) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          showDeleteDialog();
        } else {
          CommonUtils.showShortToast(mContext,
            mContext.getString(R.string.deny_message, mAction));
        }
      }
    }
  }

  /**
   * Permission is requested only on API 23 and above. The "wallpaper_permission_denied" flag
   * records that a request was made before. When the system gives no rationale and the flag is
   * set, the settings dialog is shown instead of a request that the system would refuse silently.
   */
  private void requestPermission() {
    if (Build.VERSION.SDK_INT >= 23) {
      if (getActivity() == null
        || android.support.v4.app.ActivityCompat.checkSelfPermission((Context) getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
        PackageManager.PERMISSION_GRANTED) {
        if (android.support.v4.app.ActivityCompat
          .shouldShowRequestPermissionRationale(getActivity(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          ThemeStorePreferences.getInstance(mContext).commitBoolean(
            "wallpaper_permission_denied", true);
          requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
            mActionType);
        } else {
          if (ThemeStorePreferences.getInstance(mContext)
            .getBoolean(("wallpaper_permission_denied"))) {
            showPermissionDialog();
          } else {
            ThemeStorePreferences.getInstance(mContext).commitBoolean(
              "wallpaper_permission_denied", true);
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
              mActionType);
          }
        }
      }
    }

  }

  /**
   * Needs the loaded details. It opens the full-screen viewer through an implicit intent action,
   * passing a one-image list at position 0 marked as not local.
   */
  private void launchFullScreenImage() {
    if(!isAdded() || getActivity()==null){
      return;
    }
    ArrayList<String> logoImages = null;
    if(mWallpaperDetailsContent!=null){
      logoImages = new ArrayList<String>();
      logoImages.add(mWallpaperDetailsContent.getImage());
    }

    if (logoImages == null) {
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putInt("position", 0);
    bundle.putBoolean("isLocal", false);
    bundle.putStringArrayList("theme_images_list", logoImages);
    Intent intent = new Intent("com.steroid.launcher.THEMESTORE_FULL_SCREEN_IMAGE");
    intent.putExtra("data", bundle);
    startActivity(intent);

  }

  /**
   * The base class's listener hooks do nothing on this screen.
   */
  @Override protected void removeDataListener() {
  }

  @Override protected void setDataListener() {
  }

  /**
   * Of the data and API callbacks, only onError and onWallpaperDetailsItemReceived act. The others
   * have empty bodies.
   */
  @Override
  public void onContentDataReceived(int type, int layout, int categoryId) {

  }

  @Override
  public void onContentDataReceived(List<Integer> list, int layoutId) {

  }

  @Override public void onResultEnd(int categoryId) {

  }

  @Override public void onError(int type, int layout, int error) {
    // While the network is up, a detail request error triggers one immediate refetch per start.
    // When offline, or when the refetch fails too, only error codes of 600 or more show a toast.
    if (layout == CategoryType.WALLPAPER_DETAIL.getCategoryId() && NetworkUtils
      .isNetworkAvailable(mContext) && !mIsDetailRefetched) {
      mIsDetailRefetched = true;
      fetchWallpaperDetailContent();
    } else if (layout == CategoryType.WALLPAPER_DETAIL.getCategoryId()
      && error >= 600) {
      if (getActivity() != null) {
        CommonUtils.showLongToast(getActivity(),
          getActivity().getResources().getString(R.string.ts_unable_to_reach_server));
      }
      // For example, a refetch that fails with error 500 leaves the progress dialog up. Error 600
      // shows the toast and clears both indicators.
      if (mProgressBar.getVisibility() == View.VISIBLE) {
        mProgressBar.setVisibility(View.GONE);
      }
      if (mDialog != null && mDialog.isShowing()) {
        mDialog.dismiss();
      }
    }
  }

  /**
   * Relies on showProgress having created mDialog first. The WallPaperInfo is rebuilt from the
   * fresh details, then the details are rendered and the status is derived, which enables the
   * buttons.
   */
  @Override public void onWallpaperDetailsItemReceived(WallpaperDetailItem wallpaperDetailItem) {
    if (mDialog.isShowing()) {
      mDialog.dismiss();
    }
    mWallpaperDetailsContent = wallpaperDetailItem.getWallpaperDetailContent();
    mWallPaperInfo = new WallPaperInfo();
    mWallPaperInfo.setId(mWallpaperDetailsContent.getId());
    mWallPaperInfo.setWallpaperDetailsContent(mWallpaperDetailsContent);
    setContent(mWallpaperDetailsContent);
    checkWallPaperStatus();

  }

  @Override public void onAdsReceived(int themeId, int categoryId, String packageName) {

  }

  @Override public void onAdsError(int response, int themeId, int layoutId) {

  }

  @Override public void onLayoutDataReceived(LayoutItem layoutItem, int layoutId) {

  }
}
