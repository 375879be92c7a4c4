/*
 * BroadcastReceiver that turns local launcher broadcasts into calls on a single Callbacks target.
 * onReceive matches the action string. Some actions first reset icon caches through LauncherIcons
 * and ag and then notify the target; others go straight to one of the reload methods. Each path
 * fetches the target through getCallback, which returns null if initialize was never called or the
 * target was collected. In that case the notification is dropped. The target is held weakly, so
 * this receiver does not keep the launcher alive.
 */
package com.rallenex.steroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.launcher3.ag;
import com.android.launcher3.dynamicui.d_2;
import com.android.launcher3.graphics.LauncherIcons;
import com.android.launcher3.v;
import com.rallenex.common.CustomLog;

import java.lang.ref.WeakReference;

/**
 * Receives launcher broadcasts and forwards them to the registered Callbacks.
 */
public class SteroidLauncherModel extends BroadcastReceiver {

    private static final String TAG = SteroidLauncherModel.class.getCanonicalName();

    /**
     * Package-private and null until initialize is called.
     */
    WeakReference<Callbacks> mCallbacks;


    void forceReloadAllAppsContainer() {
        Callbacks callback = getCallback();
        if (callback != null){
            callback.reloadAllAppsContainer();
        }
    }

    void forceReloadHotSeat() {
        Callbacks callback = getCallback();
        if (callback != null){
            callback.reloadHotSeat();
        }
    }

    void forceReloadQSB() {
        Callbacks callback = getCallback();
        if (callback != null){
            callback.reloadQSB();
        }
    }

    void forceReloadWorkspace() {
        Callbacks callback = getCallback();
        if (callback != null){
            callback.reloadWorkSpace();
        }
    }

    /**
     * Replaces any earlier target, so only one target is notified at a time.
     */
    public void initialize(Callbacks callbacks){
        mCallbacks = new WeakReference<Callbacks>(callbacks);
    }

    public void reloadAfterApplyTheme() {
        Callbacks callback = getCallback();
        if (callback != null){
            callback.onSkinChanged();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Icon caches are reset before the callback, so the reload sees the new theme's icons. Any
        // exception is logged and skips the remaining steps, including d_2.a(context).b(true).
        if ("action.steroid.SKIN_CHANGED".equals(action)) {
            // Reload After theme apply
            try {
                LauncherIcons.resetAppContainer();
                v helper = ag.a(context).c();
                if (helper != null) {
                    helper.b();
                }
                reloadAfterApplyTheme();
                d_2.a(context).b(true);
            } catch (Exception e) {
                CustomLog.exceptionLog("SteroidException: " +  e.getClass().getName(),e);
            }
        } else if ("action.steroid.BLUR_STYLE_CHANGED"
                .equals(action)) {
            // ag.a(context).d().b() runs before the target is notified of the blur change.
            ag.a(context).d().b();
            Callbacks callback = getCallback();
            if (callback != null){
                callback.onBlurStyleChanged();
            }
        } else if ("action_change_icon_shape".equals(action)) {
            try{
                LauncherIcons.resetAppContainer();
                v helper = ag.a(context).c();
                if (helper != null){
                    helper.b();
                }
                Callbacks callback = getCallback();
                if (callback != null){
                    callback.onIconShapeChanged();
                }
            }catch(Exception e){
                CustomLog.exceptionLog("SteroidException: " +  e.getClass().getName(),e);
            }
        }else if (action .equalsIgnoreCase("app.launcher.updateworkspace")){
            forceReloadWorkspace();
        } else if (action.equalsIgnoreCase("app.launcher.updateworkspace.animation")) {
            forceReloadWorkspace();
        } else if (action.equals("app.launcher.updateallapps")) {
            forceReloadAllAppsContainer();
        } else if (action.equals("app.launcher.update.hotseat")) {
            forceReloadHotSeat();
        }  else if (action.equals("app.launcher.update.qsb")) {
            forceReloadQSB();
        }
    }
    /**
     * Implemented by the object passed to initialize. LocalBroadcastManager delivers broadcasts on
     * the main thread, so these methods are called there.
     */
    public interface Callbacks {
        /**
         * Raises on Icon Shape changed.
         */
        void onIconShapeChanged();
        /**
         * Raises on BlurStyle changed.
         */
        void onBlurStyleChanged();
        /**
         * Raises on Skin changed after applying new theme.
         */
        void onSkinChanged();

        /**
         * Called for both workspace actions, with or without the animation suffix.
         */
        void reloadWorkSpace();

        void reloadAllAppsContainer();

        void reloadHotSeat();

        void reloadQSB();
    }

    /**
     * Returns null both when initialize has not run and when the weakly held target has been
     * collected, so every caller null-checks the result.
     */
    public Callbacks getCallback(){
        if (mCallbacks != null){
            return mCallbacks.get();
        }
        return null;
    }
}
