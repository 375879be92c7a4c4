/*
 * Applies launcher themes from installed theme packages and keeps the applied state across
 * restarts and package changes. A caller first builds a feature bitmask with withFeature or
 * withAllFeatures, then calls applySelected, which saves icon-pack settings and passes the
 * ThemeInfo to ThemeApplyService. The package-private apply() validates the mask against the
 * features the theme declares and loads icons, folder graphics, scaling and wallpaper into
 * ThemeCache. commitAppliedTheme then writes the result to the cache database and to
 * SharedPreferences and notifies listeners. init rebuilds or re-applies the stored theme at
 * startup, and handleInstallation and handleUninstallation react to theme packages being added or
 * removed, sharing the mask, the two in-progress flags and the preference keys.
 */
package com.rallenex.themestore.core.themes;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;

import com.android.launcher3.ao;
import com.android.launcher3.bn;
import com.android.launcher3.d.b_2;
import com.android.launcher3.graphics.IconShapeOverride;
import com.android.launcher3.k.p;
import com.rallenex.common.AppModule;
import com.rallenex.common.CustomLog;
import com.rallenex.common.fcm.FcmNotificationUtil;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.rallenex.steroid.SteroidUtilities;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.model.ThemeDownload;
import com.rallenex.themestore.model.analytics.ThemeEvent;
import com.rallenex.themestore.model.theme.core.ThemeConfig;
import com.rallenex.themestore.model.theme.core.ThemeFeatureResMapping;
import com.rallenex.themestore.model.theme.core.ThemeFolder;
import com.rallenex.themestore.model.theme.core.ThemeIconPack;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.service.helper.IThemeCallback;
import com.rallenex.themestore.service.model.ThemeDetailContent;
import com.rallenex.themestore.service.model.ThemeInfo;
import com.rallenex.themestore.utilities.ThemeConstants;
import com.steroid.launcher.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Creates engine for apply of new theme, tracking installed themes and applied
 * features.
 */
public final class ThemeEngine {

	/**
	 * Listeners added through registerCallback; each method is called on the main thread through
	 * mHandler with the theme package name.
	 */
	public interface ThemeCallback {

		void onThemeApplied(String packageName);

		void onThemeApplyFailure(String packageName);

		void onThemeUninstalled(String packageName);
	}

	/**
	 * Set through setConnection; notifyOnThemeApplied calls finishThemeActivity after a successful
	 * apply if one is set.
	 */
	public interface ThemeStoreActivityCallback {

		void finishThemeActivity();
	}

	/**
	 * Log tag passed to CustomLog.
	 */
	private static final String TAG = "ThemeEngine";

	/**
	 * Private preference file holding theme_package, theme_id, theme_features_enabled,
	 * theme_version, theme_applied and first_load_completed.
	 */
	private static final String THEME_STORE_PREFS = "com.rallenex.themestore.prefs";

	/**
	 * Boolean meta-data flag declared by theme packages.
	 */
	private static final String THEME_META_DATA = "STEROID_THEME_SUPPORT";

	/**
	 * Activities are queried with this action; isAppExists treats a package as a theme only if it
	 * has such an activity, and getOfflineThemes also requires THEME_META_DATA to be true.
	 */
	private static final String THEME_ACTION = "com.steroid.launcher.THEME";
	private final Context mContext;

	/**
	 * Only posted main-thread runnables read or change this list, so the plain ArrayList is
	 * reached from one thread.
	 */
	private final List<ThemeCallback> mThemeCallbackList = new ArrayList<>();

	private final ThemeParser mThemeParser;

	private final SharedPreferences mPrefs;

	/**
	 * Callback for the apply in progress, stored by applySelected; notifyOnThemeApplied or
	 * notifyOnThemeApplyFailure fires it once and then sets it to null.
	 */
	private IThemeCallback mIThemeCallback;

	private ThemeStoreActivityCallback mThemeStoreActivityCallback;

	/**
	 * The launcher's own package described as the built-in theme, with id 0, marked local, and the
	 * launcher's version code.
	 */
	private ThemeInfo mDefaultThemeInfo;

	/**
	 * One reused instance that getCurrentTheme refills from preferences on every call, so every
	 * caller holds the same object.
	 */
	private ThemeInfo mCurrentThemeInfo;

	/**
	 * Theme Cache, most frequently used data are kept here, otherwise gets
	 * Data from Db.
	 */
	private ThemeCache mCache;

	// Cached intent returned by getIntentForTheme(), created lazily
	private Intent mThemeIntent;

	// Handler for delivery of user callbacks
	private final Handler mHandler;

	/**
	 * Version Code of Default theme.
	 */
	private int mDefaultThemeVersion;

	/**
	 * Component-to-resource map for one icon-pack package. getAppFromIconPack fills it lazily and
	 * changeIconPack replaces it. The map is keyed by component only, so it stays in use until
	 * changeIconPack loads another package.
	 */
	private Map<ComponentName, String> mPackageSpecificIconPack;

	/**
	 * Set by applySelected and cleared by commitAppliedTheme, hideProgressBar or resetFlags; while
	 * it is true, further applySelected calls do nothing.
	 */
	private boolean mCurrentlyBeingApplied = false;

	/**
	 * Set only by handleUninstallation when the applied theme is removed; isThemeAppliedByUser
	 * reads it so this automatic rollback is not tracked as a user apply.
	 */
	private boolean mRollingBackToSystemTheme = false;

	/**
	 * Total of every SupportedFeature bit value, computed in the constructor; isValidData rejects
	 * any mask above it.
	 */
	private int mMaxFeatures;

	/**
	 * Bitmask of requested features. withFeature and withAllFeatures build it, isValidData trims
	 * it, and it is reset to 0 after commitAppliedTheme or when the theme package has disappeared.
	 */
	private int mAppliedFeatures;

	/**
	 * Pattern for the appliedOn and appliedTill strings: day of month and abbreviated month name
	 * in the default locale, with no year.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");

	/**
	 * Constructor.
	 *
	 * @param applicationContext App context
	 * @param db db instance
	 */
	public ThemeEngine(Context applicationContext, ThemeCache.ThemeDB db) {
		mContext = applicationContext;
		mThemeParser = new ThemeParser(mContext);
		mCache = new ThemeCache(db);
		mHandler = new Handler(Looper.getMainLooper());
		// If the launcher's own package cannot be looked up, the error is logged and
		// mDefaultThemeVersion stays 0, which the default ThemeInfo then carries.
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(
							mContext.getApplicationContext().getPackageName(),
							0);
			mDefaultThemeVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
		}
		mPrefs = mContext.getSharedPreferences(THEME_STORE_PREFS, Context.MODE_PRIVATE);
		// Sum of the bit values of all features
		for (SupportedFeature feature : SupportedFeature.values()) {
			// For example, if the features had bit values 1, 2 and 4, the total would be 7, the
			// value withAllFeatures also produces.
			mMaxFeatures += feature.getBitValue();
		}
		// Built once here; getDefaultThemeInfo returns this same object, which applySelected
		// compares with by package name.
		mDefaultThemeInfo = new ThemeInfo();
		mDefaultThemeInfo.setVersionCode(mDefaultThemeVersion);
		mDefaultThemeInfo.setId(0);
		mDefaultThemeInfo.setLocalTheme(true);
		mDefaultThemeInfo.setPackage(mContext.getApplicationContext()
				.getPackageName());
	}

	/**
	 * Create intent for theme apply service.
	 *
	 * @param context Application context
	 * @param aTheme  Theme to be applied
	 */
	private void apply(Context context, ThemeInfo aTheme) {
		// Sends the theme to ThemeApplyService with action "com.steroid.theme.fillmap" and the
		// ThemeInfo under "theme_info". A SecurityException is only logged, and
		// mCurrentlyBeingApplied is not reset here.
		try {
			Intent intent = new Intent(context, ThemeApplyService.class);
			intent.setAction("com.steroid.theme.fillmap");
			intent.putExtra("theme_info", aTheme);
			// When bn.b is true the service is started as a foreground service, otherwise with
			// startService.
			if (bn.b) {
				CustomLog.crashlytics("ThemeEngine-->Calling startForegroundService ");
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
		} catch (SecurityException exObj){
			CustomLog.exceptionLog("SteroidException: " + exObj.getClass().getName(), exObj);
		}
	}

	/**
	 * Re-applies a stored theme without applySelected, so it does not touch the in-progress flags,
	 * the icon-pack preferences or the progress broadcast. Feature bits are added to whatever
	 * mAppliedFeatures already holds.
	 */
	private void applyExistingTheme(Context applicationContext,
			String packageName, ThemeInfo aTheme) {
		if (applicationContext.getApplicationContext().getPackageName()
				.equals(packageName)) {
			// For the launcher's own package with bn.b true, nothing is applied at all.
			if (bn.b) {
				CustomLog.crashlytics("ThemeEngine-->applyExistingTheme--> Stopping theme apply in case of above Oreo. Theme package: " + packageName);
				return;
			}
			// The built-in theme always gets icon pack and open folder container, and its stored
			// feature flags are ignored.
			withFeature(SupportedFeature.ICON_PACK).withFeature(
					SupportedFeature.OPEN_FOLDER_CONTAINER);
		} else {
			// Skip if package is not available anymore
			if (!isAppExists(packageName)) {
				return;
			}
			// Mask saved by updateCurrentTheme, or 0 if none was saved, in which case no bit is
			// added. Only ICON_PACK, ICON_MASK and OPEN_FOLDER_CONTAINER are restored, so a
			// restart never sets the wallpaper again.
			int flags = mPrefs.getInt("theme_features_enabled", 0);
			if (shouldApplyFeature(flags, SupportedFeature.ICON_PACK)) {
				withFeature(SupportedFeature.ICON_PACK);
			}
			if (shouldApplyFeature(flags, SupportedFeature.ICON_MASK)) {
				withFeature(SupportedFeature.ICON_MASK);
			}
			if (shouldApplyFeature(flags, SupportedFeature.OPEN_FOLDER_CONTAINER)) {
				withFeature(SupportedFeature.OPEN_FOLDER_CONTAINER);
			}
		}
		CustomLog.crashlytics("ThemeEngine-->applyExistingTheme--> calling apply(). Theme package: " + packageName);
		apply(applicationContext, aTheme);
	}

	/**
	 * Sets the theme wallpaper as system wallpaper, if the wallpaper feature
	 * is applied.
	 *
	 * @param packageName Wallpaper resource name in the theme package
	 */
	private void changeWallpaper(String packageName) {
		// Runs only when the WALLPAPER bit is in mAppliedFeatures. The argument is the wallpaper
		// resource name, and the package comes from the cached ThemeInfo. On any exception the
		// error is logged and the system wallpaper stays as it was; on success the stored
		// applied-wallpaper info is removed from ThemeStorePreferences.
		if (shouldApplyFeature(mAppliedFeatures, SupportedFeature.WALLPAPER)) {
			WallpaperManager manager = WallpaperManager.getInstance(mContext);
			try {
				Drawable drawable = getWallpaper(packageName);
				Bitmap bitmap = SteroidUtilities.getWallpaperResizedBitmap(mContext, drawable);
				manager.setBitmap(bitmap);
				ThemeStorePreferences preferencesObj = ThemeStorePreferences.getInstance(mContext);
				preferencesObj.removeAppliedWallPaperInfo();
			} catch (Exception ex) {
				CustomLog.exceptionLog("SteroidException: " + ex.getClass().getName(), ex);
				CustomLog.e(TAG, "wallpaper is null");

			}
		}
	}

	/**
	 * Cleans up cache
	 *
	 * @param applicationContext Application Context
	 */
	private void clearCache(Context applicationContext) {
		// Removes only the keys that describe the applied theme; first_load_completed is kept. A
		// null context removes nothing.
		if (applicationContext != null) {
			mPrefs.edit().remove("theme_package")
					.remove("theme_id")
					.remove("theme_features_enabled")
					.remove("theme_version")
					.remove("theme_applied").apply();
		}
	}

	/**
	 * Return theme intent. Based on constants defined by THEME_ACTION.
	 *
	 * @return Intent for themes
	 */
	private Intent getIntentForTheme() {
		// The theme intent is used to query the theme packages on device
		if (mThemeIntent == null) {
			// Created once and reused for every package query.
			mThemeIntent = new Intent();
			mThemeIntent.setAction(THEME_ACTION);
		}
		return mThemeIntent;
	}

	/**
	 * Returns version code of package.
	 *
	 * @param packageName Name of package
	 * @return Theme Version Code
	 */
	private int getVersionCode(String packageName) {
		// Returns 0 when the package is not installed, after logging the lookup failure.
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(
					packageName,
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
		}
		return versionCode;
	}

	/**
	 * Returns wallpaper drawable of the current theme.
	 *
	 * @param packageName Wallpaper resource name
	 * @return Wallpaper Drawable
	 */
	private Drawable getWallpaper(String packageName) {
		// The ThemeParser will do the actual work of parsing the theme package
		// to get the wallpaper
		return mThemeParser.getThemeWallpaper(
				mCache.getThemeInfo().getPackage(),
				packageName);
	}

	/**
	 * True only while an apply is in progress that handleUninstallation did not start.
	 * commitAppliedTheme checks it before clearing both flags.
	 */
	private boolean isThemeAppliedByUser() {
		return mCurrentlyBeingApplied && !mRollingBackToSystemTheme;
	}

	/**
	 * Checks whether theming is enabled in resources.
	 *
	 * @param applicationContext  Application Context
	 * @return isEnabled Boolean
	 */
	private boolean isThemeEnabled(Context applicationContext) {
		// Reads the build-time switch R.bool.is_theming_enabled; init does nothing when it is
		// false.
		return applicationContext.getResources().getBoolean(
				R.bool.is_theming_enabled);
	}

	/**
	 * Validates and trims mAppliedFeatures in place. A mask above mMaxFeatures throws; a zero mask
	 * reports failure. Bits for features the cached theme package does not declare are then
	 * removed. For example, a request for ICON_PACK and WALLPAPER on a theme declaring only
	 * ICON_PACK keeps just the ICON_PACK bit. If nothing remains, failure is reported and false is
	 * returned.
	 */
	private boolean isValidData() {
		if (mAppliedFeatures > mMaxFeatures) {
			throw new ThemeEngineException(
					"withFeature() should not be called with withAllFeatures()");
		}

		if (mAppliedFeatures == 0) {
			notifyOnThemeApplyFailure(mCache.getThemeInfo().getPackage());
			return false;
		}

		if (mCache.getThemeInfo() != null) {
			// Intersection of applied features and supported features by current
			// theme.
			List<SupportedFeature> featuresSupported = getAvailableFeatures(mCache
							.getThemeInfo().getPackage());
			for (SupportedFeature feature : SupportedFeature.values()) {
				if (shouldApplyFeature(mAppliedFeatures, feature)) {
					if (!featuresSupported.contains(feature)) {
						// Subtracting gives an exact result because shouldApplyFeature has just
						// confirmed that every bit of this value is set.
						mAppliedFeatures -= feature.getBitValue();
					}
				}
			}
		}

		if (mAppliedFeatures == 0) {
			notifyOnThemeApplyFailure(mCache.getThemeInfo().getPackage());
			return false;
		}
		return true;
	}

	/**
	 * The remote callback runs at once on the calling thread and is then dropped; the local
	 * listeners run later on the main thread.
	 */
	private void notifyOnThemeApplyFailure(final String packageName) {
		try {
			if (mIThemeCallback != null) {
				mIThemeCallback.onThemeApplyFailed(packageName);
				mIThemeCallback = null;
			}
		} catch (RemoteException ex) {
			CustomLog.exceptionLog("SteroidException: " + ex.getClass().getName(), ex);
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				for (ThemeCallback callback : mThemeCallbackList) {
					callback.onThemeApplyFailure(packageName);
				}
			}
		});
	}

	/**
	 * Only local listeners are told; the remote callback is kept for an apply still in progress.
	 */
	private void notifyOnThemeUninstalled(final String packageName) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {

				for (ThemeCallback callback : mThemeCallbackList) {
					callback.onThemeUninstalled(packageName);
				}
			}
		});
	}

	/**
	 * Marks theme_applied true so the next init rebuilds the cache from stored data instead of
	 * applying again. first_load_completed is also set the first time. Both go out in one editor
	 * apply(), and then the local "action.steroid.SKIN_CHANGED" broadcast is sent.
	 */
	private void notifyThemeChanged() {
		SharedPreferences.Editor editor = mPrefs.edit();
		if (!mPrefs.getBoolean("first_load_completed", false)) {
			editor.putBoolean("first_load_completed", true);
		}
		editor.putBoolean("theme_applied", true).apply();
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(
				new Intent(
				"action.steroid.SKIN_CHANGED"));
	}

	/**
	 * Acts only if the removed package is the icon pack saved in SteroidSettingPreferences,
	 * compared ignoring case. It resets the shape to 0, points the icon pack at the default
	 * package, reloads the icon map through the module's engine and commits. It then refreshes
	 * icons either with p on the current ao.g() or with the "action_change_icon_shape" broadcast,
	 * depending on bn.b.
	 */
	private void rollbackToDefaultIconPackIfUninstalled(String packageName) {
		SteroidSettingPreferences instance = SteroidSettingPreferences.getInstance(mContext);
		if (instance.getIconPackPackage().equalsIgnoreCase(packageName)) {
			instance.saveIconShape(0);
			String defIconPackPkg = ThemeStoreModule.getInstance().getThemeEngine().getDefaultThemeInfo().getPackage();
			instance.saveIconPackPackage(defIconPackPkg);
			ThemeStoreModule.getInstance().getThemeEngine().changeIconPack(defIconPackPkg);
			instance.commitChanges();

			if (bn.b) {
				CustomLog.crashlytics("ThemeEngine --> rollbackToDefaultIconPackIfUninstalled");
				IconShapeOverride.OverrideApplyHandler overrideHandler = new IconShapeOverride.OverrideApplyHandler(mContext, "");
				p iconPackChanger = new p(ao.g());
				iconPackChanger.execute(overrideHandler);
			} else {

				LocalBroadcastManager.getInstance(mContext).sendBroadcast(
						new Intent("action_change_icon_shape"));
			}
		}
	}

	/**
	 * Run input Runnable on Main thread.
	 *
	 * @param r Runnable
	 */
	private void runOnMainThread(Runnable r) {
		// Always queued on the main looper, so the runnable runs later even when this is called
		// from the main thread.
		mHandler.post(r);
	}

	/**
	 * The closed-folder container name is always copied; the open-folder one only when
	 * OPEN_FOLDER_CONTAINER is in the mask. An existing ThemeFolder is reused, so its scaling
	 * value survives.
	 */
	private void setFolderFeatures(ThemeFeatureResMapping featuresResMapping) {
		if (mCache.getThemeFolder() == null) {
			mCache.setThemeFolder(new ThemeFolder());
		}
		mCache.getThemeFolder().setFolderContainerIcon(
				featuresResMapping.getFolderContainer());

		if (shouldApplyFeature(mAppliedFeatures,
				SupportedFeature.OPEN_FOLDER_CONTAINER)) {
			mCache.getThemeFolder().setFolderOpenContainerIcon(
					featuresResMapping.getFolderOpenContainer());
		}
	}

	/**
	 * Takes config xml with meta data about icon scaling factor, Stored in cache.
	 *
	 * @param config ThemeConfig
	 */
	private void setScalingFactors(ThemeConfig config) {
		// Creates the icon-pack and folder holders if they are missing, then overwrites all three
		// scaling values. config must be non-null.
		if (mCache.getThemeIconPack() == null) {
			mCache.setThemeIconPack(new ThemeIconPack());
		}
		mCache.getThemeIconPack().setIconScalingFactor(
				config.getIconScaling());
		mCache.getThemeIconPack().setIconContainerScalingFactor(
				config.getIconContainerScaling());

		if (mCache.getThemeFolder() == null) {
			mCache.setThemeFolder(new ThemeFolder());
		}
		mCache.getThemeFolder().setScalingFactor(config.getFolderScaling());
	}

	/**
	 * True only if every bit of the feature's value is set. For a feature worth 4, flags 5 give
	 * true and flags 3 give false.
	 */
	private boolean shouldApplyFeature(int flags, SupportedFeature feature) {
		return (flags & feature.getBitValue()) == feature.getBitValue();
	}

	/**
	 * Resets first_load_completed before stopping ThemeApplyService.
	 */
	private void stopThemeService(Context applicationContext, SharedPreferences.Editor editor) {
		editor.putBoolean("first_load_completed", false).apply();
		Intent intent = new Intent(applicationContext, ThemeApplyService.class);
		applicationContext.stopService(intent);
	}

	/**
	 * Writes the values that init and getCurrentTheme read back later. theme_applied is not
	 * written here; notifyThemeChanged sets it.
	 */
	private void updateCurrentTheme(ThemeInfo theme, int features) {
		mPrefs.edit().putString("theme_package", theme.getPackage())
				.putInt("theme_id", theme.getId())
				.putInt("theme_features_enabled", features)
				.putInt("theme_version", theme.getVersionCode())
				.apply();
	}

	/**
	 * Loads the applied theme features into ThemeCache.
	 */
	void apply() {
		// Loads the requested features into ThemeCache. The launcher's own package is exempt from
		// the installed-theme check; any other cached package that no longer resolves clears the
		// mask and ends as a failure through hideProgressBar.
		if (mCache.getThemeInfo() != null) {
			// Skip if package is not available anymore, i.e in case of uninstall
			if (!mContext.getApplicationContext().getPackageName()
					.equals(mCache.getThemeInfo().getPackage())
					&& !isAppExists(mCache.getThemeInfo().getPackage())) {
				mAppliedFeatures = 0;
				hideProgressBar();
				return;
			}
		}

		if (!isValidData()) {
			hideProgressBar();
			return;
		}

		// The validated mask is stored first. A fresh ThemeIconPack replaces the old one so icons
		// and containers from the previous theme do not remain.
		mCache.setThemeAppliedFeatures(mAppliedFeatures);
		mCache.setThemeIconPack(new ThemeIconPack());

		CustomLog
				.i(TAG,
						"apply"
								+ " mShouldChangeIcons="
								+ shouldApplyFeature(mAppliedFeatures,
								SupportedFeature.ICON_PACK)
								+ " mShouldApplyIconMask="
								+ shouldApplyFeature(mAppliedFeatures,
								SupportedFeature.ICON_MASK)
								+ " openFolder="
								+ shouldApplyFeature(mAppliedFeatures,
								SupportedFeature.OPEN_FOLDER_CONTAINER));

		// The icon map is loaded only when ICON_PACK survived validation.
		if (shouldApplyFeature(mAppliedFeatures, SupportedFeature.ICON_PACK)
				&& mCache.getThemeInfo() != null) {
			mCache.getThemeIconPack().setIconPack(
					mThemeParser.getIcons(mCache.getThemeInfo().getPackage()));
		}
		// Everything below needs the theme package, so none of it runs, not even the change
		// broadcast, when no ThemeInfo is cached.
		if (mCache.getThemeInfo() != null) {
			ThemeFeatureResMapping featuresResMapping = mThemeParser
					.getFeaturesResMapping(mCache.getThemeInfo().getPackage());
			if (shouldApplyFeature(mAppliedFeatures, SupportedFeature.ICON_MASK)) {
				mCache.getThemeIconPack().setIconContainer(
						featuresResMapping.getIconContainer());
			}

			// Folder data is set before scaling because setScalingFactors reuses the same
			// ThemeFolder and ThemeIconPack objects.
			setFolderFeatures(featuresResMapping);

			setScalingFactors(mThemeParser.getConfig(mCache.getThemeInfo()
					.getPackage()));

			// changeWallpaper checks the WALLPAPER bit itself.
			changeWallpaper(featuresResMapping.getWallpaper());

			// Sent last, after the cache is filled, so receivers of the broadcast read the new
			// theme.
			notifyThemeChanged();
		}
	}

	/**
	 * Apply Selected Theme, apply it on Launcher.
	 *
	 * @param applicationContext  App Context
	 * @param newTheme New theme to be applied.
	 */
	public void applySelected(Context applicationContext, ThemeInfo newTheme, IThemeCallback ithemeCallback) {

		// Ignores the call while another apply is running, which also discards the new remote
		// callback. The feature mask must already be set through withFeature or withAllFeatures,
		// as handleInstallation and handleUninstallation do.
		if (!mCurrentlyBeingApplied) {
			mIThemeCallback = ithemeCallback;
			mCurrentlyBeingApplied = true;
			SteroidSettingPreferences instance = SteroidSettingPreferences.getInstance(applicationContext);
			// The icon-pack package is saved for every theme. The default theme gets shape 0 and
			// its icon map loaded at once; any other theme gets shape 5.
			instance.saveIconPackPackage(newTheme.getPackage());
			if (newTheme.getPackage().equalsIgnoreCase(mDefaultThemeInfo.getPackage())) {
				instance.saveIconShape(0);
				changeIconPack(newTheme.getPackage());
				b_2.h = true;
			} else {
				instance.saveIconShape(5);
				b_2.h = false;
			}
			instance.saveThemeChanged(true);
			instance.commitChanges();

			CustomLog.crashlytics("ThemeEngine-->applySelected-->Calling apply() . Theme pkg: " + newTheme.getPackage());
			// The service is started first, then the progress-bar broadcast is sent, then the home
			// screen is shown.
			apply(applicationContext, newTheme);
			// SHOW_PROGRESS_BAR tells receivers of THEME_APPLY to show the progress bar;
			// hideProgressBar() sends HIDE_PROGRESS_BAR to hide it.
			Intent intent = new Intent(ThemeConstants.THEME_APPLY);
			intent.putExtra(
					ThemeConstants.shouldShowProgressBar,
					ThemeConstants.SHOW_PROGRESS_BAR);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			SteroidUtilities.goToHomeScreen(applicationContext);
		}
	}

	/**
	 * Replaces mPackageSpecificIconPack with the map parsed from the given package.
	 */
	public void changeIconPack(String packageName) {
		mPackageSpecificIconPack = mThemeParser.getIcons(packageName);
	}

	/**
	 * Records a finished apply. The current database entry is first closed with appliedTill set to
	 * now. A new entry is then inserted with the scaling, container drawables, mask and appliedOn,
	 * and the preferences are updated before listeners are told. Any exception is logged, and both
	 * in-progress flags are cleared in every case.
	 */
	public void commitAppliedTheme() {
		try {
			Date date = new Date();
			ThemeCache.ThemeCacheEntry cacheEntry = new
					ThemeCache.ThemeCacheEntry();
			cacheEntry.setCurrentlyApplied(false);
			cacheEntry.setAppliedTill(sdf.format(date));
			mCache.invalidateCurrentTheme(cacheEntry);

			cacheEntry = new ThemeCache.ThemeCacheEntry();
			cacheEntry.setId(mCache.getThemeInfo().getId());
			cacheEntry.setPackage(mCache.getThemeInfo().getPackage());
			// The version comes from the package manager, so it is 0 if the package has vanished.
			cacheEntry.setVersion(getVersionCode(mCache.getThemeInfo()
					.getPackage()));
			ThemeConfig config = new ThemeConfig();
			config.setIconScaling(
					mCache.getThemeIconPack().getIconScalingFactor());
			config.setIconContainerScaling(
					mCache.getThemeIconPack().getIconContainerScalingFactor());
			config.setFolderScaling(mCache.getThemeFolder().getScalingFactor());
			cacheEntry.setScaling(config);
			cacheEntry.setAppIconContainer(getAppContainerIcon());
			cacheEntry.setFolderContainer(getFolderIcon());
			cacheEntry.setFolderOpenContainer(getFolderOpenIcon());
			cacheEntry.setAppliedFeatures(mAppliedFeatures);
			cacheEntry.setCurrentlyApplied(true);
			cacheEntry.setAppliedOn(sdf.format(date));
			mCache.insertOrUpdateCurrentTheme(cacheEntry);

			// Uses the mask that apply() stored in the cache, which equals the validated
			// mAppliedFeatures.
			updateCurrentTheme(mCache.getThemeInfo(), mCache.getThemeAppliedFeatures());

			// Cleared so the next withFeature chain starts from an empty mask.
			mAppliedFeatures = 0;

			notifyOnThemeApplied();

			// Analytics are sent only for applies started by a user, not for the rollback after an
			// uninstall.
			if (isThemeAppliedByUser()) {
				trackEvent(mCache.getThemeInfo().getId(), "APPLIED");
				AppModule.getInstance().getAnalyticsMonitor().trackEvent("Themes",
								"Themes", "Applied", mCache.getThemeInfo().getPackage(),
						0L);
				FcmNotificationUtil.sendRealTimeEvent(mContext,
						mCache.getThemeInfo().getId() + "",
						"I", "STR");
			}

		} catch (Exception ex) {
			CustomLog.exceptionLog("SteroidException: " + ex.getClass().getName(), ex);
		}
		mRollingBackToSystemTheme = false;
		mCurrentlyBeingApplied = false;
	}

	/**
	 * Return App Container Icon Drawable object.
	 *
	 * @return Drawable
	 */
	public Drawable getAppContainerIcon() {
		// Prefers the drawable stored in the cache entry; otherwise it loads the container
		// resource named in ThemeIconPack from the theme package; returns null if neither exists.
		if (mCache.getCacheEntry() != null
				&& mCache.getCacheEntry().getAppIconContainer() != null) {
			return mCache.getCacheEntry().getAppIconContainer();
		} else if (mCache != null
				&& mCache.getThemeInfo() != null
				&& mCache.getThemeIconPack() != null
				&& mCache.getThemeIconPack().getIconContainer() != null) {
			return mThemeParser.getDrawableFromPackage(mContext,
					mCache.getThemeInfo().getPackage(),
					mCache.getThemeIconPack().getIconContainer());
		} else {
			return null;
		}
	}

	/**
	 * Get icon of a component from the given icon pack package.
	 *
	 * @param componentName Name of component
	 * @param packageName   Name of package
	 * @return Drawable drawable
	 */
	public Drawable getAppFromIconPack(ComponentName componentName, String packageName) {
		// The map is loaded on the first call for the given package and reused afterwards; a
		// drawable is returned only when the component has an entry.
		if (mThemeParser != null || isAppExists(packageName)) {
			if (mPackageSpecificIconPack == null) {
				mPackageSpecificIconPack = mThemeParser.getIcons(packageName);
			}
			if (mPackageSpecificIconPack != null) {
				if (mPackageSpecificIconPack.containsKey(componentName)) {
					Drawable drawableOfPackage = mThemeParser.getDrawableFromPackage(mContext, packageName, mPackageSpecificIconPack.get(componentName));
					return drawableOfPackage;
				}
			}
		}
		return null;
	}

	/**
	 * @param componentName Name of component
	 * @return Icon Drawable
	 */
	public Drawable getAppIcon(ComponentName componentName) {
		// Looks only in the applied theme's icon map and returns null for components that theme
		// does not cover.
		if (mCache != null) {
			ThemeIconPack iconPack = mCache.getThemeIconPack();
			if (iconPack != null && iconPack.getIconPack() != null
					&& iconPack.getIconPack().containsKey(componentName)) {
				String resource = iconPack.getIconPack().get(componentName);
				return mThemeParser.getDrawableFromPackage(mContext,
						mCache.getThemeInfo().getPackage(), resource);
			}
		}
		return null;
	}

	/**
	 * Return target theme drawable from input icon path.
	 *
	 * @param iconPath Icon path to extract
	 * @return Icon Drawable
	 */
	public Drawable getAppIcon(String iconPath) {
		// iconPath is taken as a resource name inside the applied theme package.
		if (mCache != null && mCache.getThemeInfo() != null) {
			return mThemeParser.getDrawableFromPackage(
					mContext,
					mCache.getThemeInfo().getPackage(),
					iconPath);
		} else
			return null;
	}

	/**
	 * Return target theme drawable from input package.
	 *
	 * @param applicationContext App Context
	 * @param packageName   Package of theme
	 * @return Icon Drawable
	 */
	public Drawable getAppIconPackContainer(Context applicationContext, String packageName) {
		// Works for any theme package, not only the applied one.
		ThemeFeatureResMapping featuresResMapping = mThemeParser.getFeaturesResMapping(packageName);
		Drawable appIconContainer = mThemeParser.getDrawableFromPackage(applicationContext,
				packageName, featuresResMapping.getIconContainer());
		return appIconContainer;
	}


	/**
	 * Get time for applied theme.
	 *
	 * @param packageName theme package
	 * @return Applied timestamp
	 */
	public String getAppliedOn(String packageName) {
		// Passes the lookup to ThemeCache unchanged.
		return mCache.getAppliedOn(packageName);
	}

	/**
	 * @param packageName Name of theme
	 * @return Features available
	 */
	public List<SupportedFeature> getAvailableFeatures(
			String packageName) {
		// The list is parsed from the theme package; isValidData and init use it to limit or fill
		// the mask.
		return mThemeParser.getFeatureList(packageName);
	}

	/**
	 * Populate Theme Info on runtime from Shared Prefs file(cache).
	 *
	 * @return ThemeInfo
	 */
	public ThemeInfo getCurrentTheme() {
		// When nothing has been saved, the defaults give id 0, the launcher's version and the
		// launcher package, which match the default theme.
		if (mCurrentThemeInfo == null) {
			mCurrentThemeInfo = new ThemeInfo();
		}
		mCurrentThemeInfo.setLocalTheme(true);
		mCurrentThemeInfo.setId(mPrefs.getInt("theme_id", 0));
		mCurrentThemeInfo.setVersionCode(mPrefs.getInt(
				"theme_version", mDefaultThemeVersion));
		mCurrentThemeInfo.setPackage(mPrefs.getString(
				"theme_package",
				mContext.getApplicationContext().getPackageName()));
		return mCurrentThemeInfo;
	}

	/***
	 * Get icon pack scaling factors value from currently applied icon theme.
	 *
	 * @param applicationContext Context
	 * @return Pair<Float, Float> pair
	 */
	public Pair<Float, Float> getCustomIconPackScaling(Context applicationContext) {
		// Scaling is read from whichever package is saved as the icon pack. The pair 0.166 and
		// 0.08 is returned when the parser gives no config.
		String packageName = SteroidSettingPreferences.getInstance(
				applicationContext).getIconPackPackage();
		ThemeConfig config = mThemeParser.getConfig(packageName);
		if (config != null)
			return Pair.create(config.getIconScaling(),
					config.getIconContainerScaling());
		else
			return Pair.create((float) 0.166,
					(float) 0.08);
	}

	public ThemeInfo getDefaultThemeInfo() {
		return mDefaultThemeInfo;
	}

	/**
	 * Return folder icon
	 *
	 * @return Drawable
	 */
	public Drawable getFolderIcon() {
		// Same order as getAppContainerIcon: the cache entry's drawable first, then the
		// closed-folder resource from the applied theme.
		if (mCache.getCacheEntry() != null
				&& mCache.getCacheEntry().getFolderContainer() != null) {
			return mCache.getCacheEntry().getFolderContainer();
		} else if (mCache != null
				&& mCache.getThemeFolder() != null
				&& mCache.getThemeFolder().getFolderContainerIcon() != null) {
			String folderContainer = mCache.getThemeFolder()
					.getFolderContainerIcon();
			return mThemeParser.getDrawableFromPackage(mContext,
					mCache.getThemeInfo().getPackage(), folderContainer);
		} else {
			return null;
		}
	}

	/**
	 * Return  open folder icon.
	 *
	 * @return Drawable
	 */
	public Drawable getFolderOpenIcon() {
		// Same order again, for the open-folder container.
		if (mCache.getCacheEntry() != null
				&& mCache.getCacheEntry().getFolderOpenContainer() != null) {
			return mCache.getCacheEntry().getFolderOpenContainer();
		} else if (mCache != null
				&& mCache.getThemeFolder() != null
				&& mCache.getThemeFolder().getFolderOpenContainerIcon() != null) {
			String folderOpenContainer = mCache.getThemeFolder()
					.getFolderOpenContainerIcon();
			return mThemeParser.getDrawableFromPackage(
					mContext,
					mCache.getThemeInfo().getPackage(),
					folderOpenContainer);
		} else {
			return null;
		}
	}

	/**
	 * @param packageName Package name
	 * @return Theme info for input package.
	 */
	public ThemeInfo getOfflineTheme(String packageName) {
		// Returns null unless the package resolves THEME_ACTION; the id is taken from the parsed
		// detail content.
		ThemeInfo info = null;
		if (isAppExists(packageName)) {
			info = new ThemeInfo();
			info.setPackage(packageName);
			info.setVersionCode(getVersionCode(packageName));
			ThemeDetailContent content = mThemeParser.getThemeDetails(packageName);
			info.setDetailContent(content);
			info.setId(content.getId());
			info.setLocalTheme(true);
		}
		return info;
	}

	/**
	 * Return Offline list of all available themes having com
	 * .steroid.launcher.THEME in Manifest file or in other words list of all
	 * package names on user device with resolve action as THEME.
	 *
	 * @return List<ThemeInfo> offline themes
	 */
	public List<ThemeInfo> getOfflineThemes() {
		// Builds a ThemeInfo for each activity resolving THEME_ACTION whose application meta-data
		// has THEME_META_DATA true. A package that disappears between the query and the lookup is
		// logged and skipped.
		List<ThemeInfo> list = new ArrayList<>();
		PackageManager pm = mContext.getPackageManager();
		if (pm != null) {
			List<ResolveInfo> resolveList = pm
					.queryIntentActivities(getIntentForTheme(),
							PackageManager.GET_META_DATA);
			for (ResolveInfo info : resolveList) {
				ThemeInfo theme = new ThemeInfo();
				String packageName = info.activityInfo.packageName;

				try {
					if (pm.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA).metaData != null) {
						if (pm.getApplicationInfo(packageName,
								PackageManager.GET_META_DATA).metaData.getBoolean(THEME_META_DATA)) {
							theme.setPackage(packageName);
							theme.setVersionCode(getVersionCode(packageName));
							ThemeDetailContent content = mThemeParser
									.getThemeDetails(packageName);
							theme.setDetailContent(content);
							theme.setLocalTheme(true);
							theme.setId(content.getId());
							// A package can have several activities for the action; list.contains,
							// which relies on ThemeInfo.equals, keeps one entry per theme.
							if (!list.contains(theme)) {
								list.add(theme);
							}
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
				}
			}
		}
		return list;
	}

	/**
	 * Get Preview images for theme.
	 *
	 * @param packageName Name of theme package
	 * @return List<Drawable> Preview icons
	 */
	public List<Drawable> getPreviewList(String packageName) {
		return mThemeParser.getThemePreviewList(packageName);
	}

	/**
	 * @return mCache Theme Cache
	 */
	public ThemeCache getTheme() {
		return mCache;
	}

	/**
	 * Get thumbnail for theme.
	 *
	 * @param packageName Package name
	 * @return Drawable
	 */
	public Drawable getThumbnail(String packageName) {
		return mThemeParser.getThemeThumbnail(packageName);
	}

	/**
	 * Handle Installation of package.
	 *
	 * @param applicationContext Application Context
	 * @param packageName package name
	 */
	public void handleInstallation(Context applicationContext, String packageName) {
		// Acts only when a download was recorded as being installed. It then applies that
		// download's package with all features and no remote callback.
		ThemeStorePreferences preferences = ThemeStorePreferences
				.getInstance(applicationContext);
		ThemeDownload themeDownload = preferences.getThemeBeingInstalled();
		if (themeDownload != null) {
			preferences.removeThemeBeingInstalled(packageName);
			ThemeInfo info = new ThemeInfo();
			info.setPackage(themeDownload.getPackage());
			info.setLocalTheme(true);
			info.setId(themeDownload.getId());
			withAllFeatures().applySelected(applicationContext, info, null);
		}
	}

	/**
	 * Handle Theme uninstall case, revert back to default.
	 *
	 * @param applicationContext   Context
	 * @param packageName Package name
	 */
	public void handleUninstallation(Context applicationContext, String packageName) {
		// If the removed package is the applied theme, the engine flags a rollback, clears the
		// stored theme keys, applies the default theme with icon pack, open folder and wallpaper,
		// and records the new current entry. Otherwise only the icon pack is rolled back. In every
		// case the analytics event and the uninstall notification follow.
		ThemeCache.ThemeCacheEntry currentTheme = mCache.getThemeByPackage(packageName, applicationContext);
		if (currentTheme != null) {
			if (currentTheme.isCurrentlyApplied()) {
				mRollingBackToSystemTheme = true;

				clearCache(applicationContext);

				// Apply default Theme with icon pack, open folder and wallpaper features
				withFeature(SupportedFeature.ICON_PACK).withFeature(
						SupportedFeature.OPEN_FOLDER_CONTAINER).withFeature(
						SupportedFeature.WALLPAPER)
						.applySelected(applicationContext, getDefaultThemeInfo(), null);

				// The entry takes its id from the ThemeInfo cached at this moment and its mask
				// from mAppliedFeatures, which the withFeature chain above has just set.
				Date date = new Date();
				ThemeCache.ThemeCacheEntry themeCacheEntry = new ThemeCache.ThemeCacheEntry();
				themeCacheEntry.setId(mCache.getThemeInfo().getId());
				themeCacheEntry.setAppliedFeatures(mAppliedFeatures);
				themeCacheEntry.setCurrentlyApplied(true);
				themeCacheEntry.setAppliedOn(sdf.format(date));
				mCache.updateCurrentTheme(themeCacheEntry);
			} else {
				rollbackToDefaultIconPackIfUninstalled(packageName);
			}
			trackEvent(currentTheme.getId(), "UNINSTALLED");
			mCache.removeThemeCacheEntry(packageName);
		} else {
			rollbackToDefaultIconPackIfUninstalled(packageName);
		}

		AppModule.getInstance().getAnalyticsMonitor().trackEvent("Themes",
				"Themes", "Uninstalled", packageName, 0L);
		notifyOnThemeUninstalled(packageName);
	}

	/**
	 * Clears both in-progress flags, hides the progress bar with HIDE_PROGRESS_BAR and reports the apply
	 * as failed.
	 */
	public void hideProgressBar() {
		// Clears both flags, sends THEME_APPLY with HIDE_PROGRESS_BAR and reports a failure for
		// the cached theme package; apply() uses it for each of its failure exits.
		mRollingBackToSystemTheme = false;
		mCurrentlyBeingApplied = false;
		Intent intent = new Intent(ThemeConstants.THEME_APPLY);
		intent.putExtra(ThemeConstants.shouldShowProgressBar,
				ThemeConstants.HIDE_PROGRESS_BAR);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		notifyOnThemeApplyFailure(mCache.getThemeInfo().getPackage());
	}

	/***
	 * Restores the stored theme: rebuilds the in-memory cache if the theme
	 * was applied, otherwise applies it again with the last enabled features.
	 *
	 * @param forceStop           Boolean
	 * @param applicationContext  Context
	 */
	public void init(boolean forceStop, Context applicationContext) {
		// A forced stop resets first_load_completed and stops ThemeApplyService before anything
		// else.
		if (forceStop) {
			stopThemeService(applicationContext, mPrefs.edit());
		}

		// Nothing is restored when theming is switched off or the cache has no database.
		if (!isThemeEnabled(applicationContext)) {
			return;
		}
		if (!(mCache != null && mCache.getThemeDB() != null)) {
			return;
		}

		String themePackage = mPrefs.getString(
				"theme_package",
				applicationContext.getApplicationContext().getPackageName());
		int themeId = mPrefs.getInt("theme_id", 0);
		int version = mPrefs.getInt("theme_version",
				mDefaultThemeVersion);
		ThemeInfo theme = new ThemeInfo();
		theme.setPackage(themePackage);
		theme.setVersionCode(version);
		theme.setLocalTheme(true);
		theme.setId(themeId);

		// Check if theme is applied or not
		if (!mPrefs.getBoolean("theme_applied", false)) {
			// If not, create it using last applied features
			CustomLog
					.crashlytics("ThemeEngine-->init--> calling applyExisitingTheme(). Theme package: "
							+ themePackage + ". Case: app starts/clear cache");
			applyExistingTheme(applicationContext,
					themePackage, theme);
		} else {
			// If yes, create it in-memory using cached theme data
			mCache.clearInMemoryCache();
			ThemeCache.ThemeCacheEntry currentTheme = mCache.getCurrentTheme(applicationContext);
			if (currentTheme != null
					&& isAppExists(currentTheme.getPackage())) {
				mCache.setThemeInfo(theme);
				// A stored mask of 0 is replaced by every feature the theme declares. For example,
				// if it declares ICON_PACK and ICON_MASK, the mask becomes the sum of those two
				// bit values.
				if (currentTheme.getAppliedFeatures() == 0) {
					// No applied features stored: use all available features
					int tempAppliedFeatures = 0;
					List<SupportedFeature> availableFeatures = getAvailableFeatures(currentTheme
							.getPackage());
					for (SupportedFeature feature : availableFeatures) {
						tempAppliedFeatures += feature.getBitValue();
					}
					mCache.setThemeAppliedFeatures(tempAppliedFeatures);
				} else {
					mCache.setThemeAppliedFeatures(currentTheme.getAppliedFeatures());
				}
				mCache.setThemeIconPack(new ThemeIconPack());
				// This checks the value set above, so a 0 entry uses the features the theme
				// declares.
				if (shouldApplyFeature(mCache.getThemeAppliedFeatures(),
						SupportedFeature.ICON_PACK)) {
					mCache.getThemeIconPack().setIconPack(
							mThemeParser.getIcons(mCache.getThemeInfo()
									.getPackage()));
				}

				// Scaling comes from the stored entry; folder and container drawables are not
				// parsed again here.
				setScalingFactors(currentTheme.getScaling());
				CustomLog
						.crashlytics("ThemeEngine-->init--> creating in-memory cache. Theme package: "
								+ themePackage + ". Case: force stop/device reboot");

			} else {
				CustomLog
						.crashlytics("ThemeEngine-->init--> calling applyExisitingTheme(). Theme package: "
								+ themePackage
								+ ". Case: force stop/device reboot");
				applyExistingTheme(applicationContext,
						themePackage, theme);
			}
		}
	}

	/**
	 * Check app availability in Android system.
	 *
	 * @param packageName Package name
	 * @return Boolean flag
	 */
	public boolean isAppExists(String packageName) {
		// Requires an activity handling THEME_ACTION, not merely an installed package, and ignores
		// the meta-data flag. A null name returns false. Each call queries the package manager
		// again.
		if (packageName != null) {
			PackageManager pm = mContext.getPackageManager();
			List<ResolveInfo> resolveList = pm.queryIntentActivities(
					getIntentForTheme(),
					PackageManager.GET_META_DATA);
			for (ResolveInfo info : resolveList) {
				if (info.activityInfo.packageName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isCurrentlyBeingApplied(String packageName) {
		// True only during an apply and only for the package in the cached ThemeInfo.
		return (mCurrentlyBeingApplied && mCache.getThemeInfo().getPackage()
				.equals(packageName));
	}

	public boolean isDefaultThemeAvailable() {
		return mThemeParser.isDefaultThemeAvailable();
	}

	public boolean isIconMaskingEnabled() {
		// False when there is no cache or the stored mask is 0.
		return (mCache != null) && (mCache.getThemeAppliedFeatures() != 0)
				&& shouldApplyFeature(mCache.getThemeAppliedFeatures(),
				SupportedFeature.ICON_MASK);
	}

	public boolean isRollingBackToSystemTheme() {
		return mRollingBackToSystemTheme;
	}

	public boolean isThemeApplyingInProgress() {
		return mCurrentlyBeingApplied;
	}

	/**
	 * The package name is read from preferences, which commitAppliedTheme has just written through
	 * updateCurrentTheme, or null if nothing was saved. The remote callback fires once, local
	 * listeners run on the main thread, and the store activity is asked to finish.
	 */
	public void notifyOnThemeApplied() {
		final String packageName = mPrefs.getString(
				"theme_package", null);
		SteroidUtilities.goToHomeScreen(mContext);
		try {
			if (mIThemeCallback != null) {
				mIThemeCallback.onThemeApplied(packageName);
				mIThemeCallback = null;
			}
		} catch (RemoteException ex) {
			CustomLog.exceptionLog("SteroidException: " + ex.getClass().getName(), ex);
		}

		runOnMainThread(new Runnable() {
			@Override
			public void run() {

				for (ThemeCallback callback : mThemeCallbackList) {
					callback.onThemeApplied(packageName);
				}
			}
		});

		if (mThemeStoreActivityCallback != null) {
			mThemeStoreActivityCallback.finishThemeActivity();
		}
	}

	/**
	 * Added through the main thread like every other list access; registering the same callback
	 * twice adds it twice.
	 */
	public void registerCallback(final ThemeCallback themeCallback) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				mThemeCallbackList.add(themeCallback);
			}
		});
	}

	/**
	 * Clears the re-entry guard without any broadcast or notification.
	 */
	public void resetFlags() {
		mRollingBackToSystemTheme = false;
		mCurrentlyBeingApplied = false;
	}

	public void setConnection(
			ThemeStoreActivityCallback themeStoreActivityCallback) {
		mThemeStoreActivityCallback = themeStoreActivityCallback;
	}

	/**
	 * Replaces the whole cache, so all later getters and applies use the new one.
	 */
	public void setTheme(ThemeCache themeCache) {
		mCache = themeCache;
	}

	/**
	 * Only saves the state to ThemeStorePreferences; nothing in this engine reads it back.
	 */
	public void toggleThemeService(boolean enable) {
		ThemeStorePreferences preferences = ThemeStorePreferences
				.getInstance(mContext);
		preferences.saveThemeFeatureState(enable);
	}

	/**
	 * Sends an event with app name, theme id, advertising id, event name and current time; any
	 * exception is logged and swallowed.
	 */
	public void trackEvent(int themeId, String eventName) {
		try {
			ThemeStoreModule.getInstance()
					.getThemeStoreAnalyticsApiManager()
					.trackEvent(
							new ThemeEvent.Builder()
									.withAppName("theme_store")
									.withThemeId(themeId)
									.withGaid(
											AppModule.getInstance()
													.getGoogleAdId())
									.withEventName(eventName)
									.withTimestamp(System.currentTimeMillis())
									.build());
		} catch (Exception ex) {
			CustomLog.exceptionLog("SteroidException: " + ex.getClass().getName(), ex);
		}
	}

	/**
	 * Method to uninstall package.
	 *
	 * @param packageName Package name of package to be uninstalled
	 */
	public void uninstallPkg(String packageName) {
		// FLAG_ACTIVITY_NEW_TASK is required because mContext is not an Activity context.
		Uri packageUri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Posted like registration; only the first matching entry is removed.
	 */
	public void unregisterCallback(final ThemeCallback themeCallback) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				mThemeCallbackList.remove(themeCallback);
			}
		});
	}

	/**
	 * Resets the mask and then sets every bit, giving exactly mMaxFeatures; returns this for
	 * chaining into applySelected.
	 */
	public ThemeEngine withAllFeatures() {
		mAppliedFeatures = 0;
		for (SupportedFeature feature : SupportedFeature.values()) {
			mAppliedFeatures += feature.getBitValue();
		}
		return this;
	}

	/**
	 * Adds a feature's bits only if they are not all set already, so repeated calls leave the mask
	 * unchanged. For example, with ICON_PACK set, a second withFeature(ICON_PACK) adds nothing.
	 */
	public ThemeEngine withFeature(SupportedFeature feature) {
		if (!shouldApplyFeature(mAppliedFeatures, feature)) {
			mAppliedFeatures += feature.getBitValue();
		}
		return this;
	}
}
