/*
 * Process-wide singleton holding launcher state shared between components. It keeps app entries
 * keyed by a long id, cached folder preview bitmaps, the scrubber, the quick-drawer width, and
 * flags that record QSB and wallpaper changes. It owns one SteroidLauncherModel: registerReceivers
 * subscribes it to eight local broadcast actions, and onTerminate unsubscribes it. setLauncher
 * makes the launcher that model's callback target. getInstance creates the instance only on the
 * main thread and sends calls from other threads through an aw executor.
 */
package com.rallenex.steroid;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.android.launcher3.Launcher;
import com.android.launcher3.ad;
import com.android.launcher3.ap;
import com.android.launcher3.aw;
import com.rallenex.steroid.allapps.BaseRecyclerViewScrubber;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class SteroidAppState {

    /**
     * The unsynchronised null check stays safe only because creation happens on the main thread
     * alone.
     */
    private static SteroidAppState INSTANCE;

    private BaseRecyclerViewScrubber mBaseRecyclerViewScrubber;

    /**
     * The getters return these live maps, so every caller shares and changes the same contents.
     */
    private HashMap<Long, ad> mAllAppMap = new HashMap<Long, ad>();
    private boolean mHasQSBChangedSincelastCheck = false;
    private boolean mWallpaperChangedSinceLastCheck;
    private HashMap<Long, Bitmap> mPreviewFolderInfoBitmap = new HashMap<Long, Bitmap>();
    private SteroidLauncherModel mSteroidLauncherModel = new SteroidLauncherModel();

    /**
     * Held weakly so that this static field does not keep the provider alive. getLauncherProvider
     * returns null before any provider is set or after it has been collected.
     */
    private static WeakReference<ap> sLauncherProvider;

    /**
     * Reads and clears the flag. After onWallpaperChanged, the first call returns true and later
     * calls return false until the next change.
     */
    public boolean checkIsWallpaperChangedSinceLastCheck() {
        boolean changed = mWallpaperChangedSinceLastCheck;
        mWallpaperChangedSinceLastCheck = false;
        return changed;
    }

    public HashMap<Long, ad> getAllAppMap() {
        return mAllAppMap;
    }

    public BaseRecyclerViewScrubber getBaseRecyclerViewScrubber() {
        return mBaseRecyclerViewScrubber;
    }

    private int mQuickDrawerRecyclerViewWidth;

    public void setBaseRecyclerViewScrubber(
            BaseRecyclerViewScrubber baseRecyclerViewScrubber) {
        mBaseRecyclerViewScrubber = baseRecyclerViewScrubber;
    }

    public HashMap<Long, Bitmap> getPreviewFolderInfoBitmap() {
        return mPreviewFolderInfoBitmap;
    }

    public int getQuickDrawerRecyclerViewWidth() {
        return mQuickDrawerRecyclerViewWidth;
    }

    /**
     * Returns null when no provider is held. A provider of another ap subtype makes the cast throw
     * ClassCastException.
     */
    public SteroidLauncherProvider getSteroidlauncherProvider() {
        return (SteroidLauncherProvider) getLauncherProvider();
    }

    /**
     * Unlike the wallpaper flag, this flag is not cleared on read. The caller has to reset it
     * through setHasQSBChangedSincelastCheck.
     */
    public boolean hasQSBChangedSincelastCheck() {
        return mHasQSBChangedSincelastCheck;
    }

    public static SteroidAppState getInstance() {
        if (INSTANCE == null) {
            // Off the main thread, the call is wrapped in a Callable that calls getInstance again
            // on the executor's thread, and the caller blocks in get() until it returns. An
            // interruption or failure is rethrown as a RuntimeException.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    return
                            new aw().submit
                                    (
                                            new Callable<SteroidAppState>() {
                                                @Override
                                                public SteroidAppState call() {
                                                    return SteroidAppState.getInstance();
                                                }
                                            }
                                    ).get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            } else {
                INSTANCE = new SteroidAppState();
            }
        }
        return INSTANCE;
    }

    public static ap getLauncherProvider() {
        return sLauncherProvider != null ? sLauncherProvider.get() : null;
    }

    public static void setLauncherProvider(ap provider) {
        sLauncherProvider = new WeakReference<>(provider);
    }

    public void onTerminate(Context context) {
        if (mSteroidLauncherModel != null){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mSteroidLauncherModel);
        }
    }

    public void onWallpaperChanged() {
        mWallpaperChangedSinceLastCheck = true;
    }

    /**
     * The one model instance is registered for all eight actions. It stays registered until
     * onTerminate unregisters it with the same LocalBroadcastManager.
     */
    public void registerReceivers(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.steroid.SKIN_CHANGED");
        filter.addAction("action.steroid.BLUR_STYLE_CHANGED");
        filter.addAction("action_change_icon_shape");
        filter.addAction("app.launcher.updateworkspace");
        filter.addAction("app.launcher.updateworkspace.animation");
        filter.addAction("app.launcher.updateallapps");
        filter.addAction("app.launcher.update.hotseat");
        filter.addAction("app.launcher.update.qsb");
        LocalBroadcastManager.getInstance(context).registerReceiver(mSteroidLauncherModel, filter);
    }

    /**
     * Returns the model so the caller can keep it. The model holds the launcher only through a
     * weak reference, so this call does not keep the launcher alive.
     */
    public SteroidLauncherModel setLauncher(Launcher launcher) {
        mSteroidLauncherModel.initialize(launcher);
        return mSteroidLauncherModel;
    }

    public void setHasQSBChangedSincelastCheck(
            boolean hasQSBChangedSincelastCheck) {
        this.mHasQSBChangedSincelastCheck = hasQSBChangedSincelastCheck;
    }

    public void setQuickDrawerRecyclerViewWidth(
            int quickDrawerRecyclerViewWidth) {
        mQuickDrawerRecyclerViewWidth = quickDrawerRecyclerViewWidth;
    }
}
