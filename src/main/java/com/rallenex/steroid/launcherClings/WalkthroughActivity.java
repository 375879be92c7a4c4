/*
 * Runs the walkthrough as fragments shown one at a time in one container, in the order welcome,
 * icon shape, app shortcut and notification dots. The last two screens are skipped when their
 * conditions fail. Each fragment reports its button presses through WalkthroughCallback with its
 * screen id, and onNext and onBack either load the next screen or pop the current one off the back
 * stack. The chosen icon shape is only held in mIconPackID until onDestroy, where applyIconPack
 * saves and broadcasts it.
 */
package com.rallenex.steroid.launcherClings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.android.launcher3.bn;
import com.rallenex.common.utilities.Constants;
import com.rallenex.steroid.HomeWatcher;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.steroid.launcher.R;

/**
 * Walkthrough Activity 
 */
public class WalkthroughActivity extends Activity implements WalkthroughCallback{
    
    private HomeWatcher mHomeWatcher;
    private static final String WELCOME_SCREEN_TAG = "WELCOME_SCREEN";
    private static final int WELCOME_SCREEN = 0;
    private static final String NOTICICATION_DOTS_SCREEN_TAG = "NOTICICATION_DOTS_SCREEN";
    private static final int NOTIFICATION_DOTS_SCREEN = 1;
    private static final String CHOOSE_ICON_PACK_TAG = "CHOOSE_ICON_PACK";
    private static final int CHOOSE_ICON_PACK = 2;
    private static final String DEEP_APP_SHORTCUT_TAG = "DEEP_APP_SHORTCUT";
    private static final int DEEP_APP_SHORTCUT = 3;
    /**
     * Starts at the last list index, the value applyIconPack ignores, so nothing is saved unless
     * the user taps another entry. With 4 entries it starts at 3, and only a tap on 0, 1 or 2 gets
     * saved.
     */
    private int mIconPackID = Constants.WALK_THROUGH_ICON_PACK_LIST.length - 1;

    /**
     * get walkthrough fragment for given id.
     * if id is invalid then it will return welcome fragment
     * @param screenId
     * @return
     */
    private Fragment getFragment(int screenId) {
        // The id passed to newInstance becomes the fragment's mFragmentID and comes back in onNext
        // and onBack, so it must match these constants.
        Fragment fragment;
        switch (screenId) {
            case WELCOME_SCREEN:
                fragment = (WalkthroughWelcomeFragment
                        .newInstance(screenId));
                break;
            case NOTIFICATION_DOTS_SCREEN:
                fragment = (WalkthroughNotificationDotsFragment
                        .newInstance(screenId));
                break;
            case CHOOSE_ICON_PACK:
                fragment = (WalkthroughChoseIconPackFragment
                        .newInstance(screenId));
                break;
            case DEEP_APP_SHORTCUT:
                fragment = (WalkthroughAppShortCutFragment
                        .newInstance(screenId));
                break;
            default:
                fragment = (WalkthroughWelcomeFragment
                        .newInstance(WELCOME_SCREEN));
                break;
        }
        return fragment;
    }

    /**
     * load fragment for given screen id and add it to back stack
     * @param id
     * @param tag
     */
    private void loadScreen(int id,String tag){
        Fragment fragment = getFragment(id);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // Each later screen is pushed under its own tag so onBack can pop exactly that screen with
        // popScreen; the first one is not, so back from it leaves the activity.
        if (id != WELCOME_SCREEN) transaction.addToBackStack(tag);
        
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }
    
    
    /**
     * pop fragment upto given tag
     * @param tag
     */
    private void popScreen(String tag){
        FragmentManager manager = getFragmentManager();
        // POP_BACK_STACK_INCLUSIVE also removes the entry named by the tag, not just the entries
        // above it, so the screen before it shows again.
        manager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walkthrough_base_layout);
        // After recreation the FragmentManager restores the screen that was showing, so loading
        // welcome again would replace it.
        if (savedInstanceState == null) {
            loadScreen(WELCOME_SCREEN,WELCOME_SCREEN_TAG);
        }
        // Both home callbacks finish the activity, so pressing home also ends the walkthrough, and
        // onDestroy still applies the chosen shape.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                stopSelf();
            }

            @Override
            public void onHomeLongPressed() {
                stopSelf();
            }
        });
        mHomeWatcher.startWatch();
    }
    
    @Override
    /**
     * stop watching home key,store user preferences and apply icon shape
     */
    protected void onDestroy() {
        super.onDestroy();
        // Called on every destroy, so the shape is applied however the walkthrough ends.
        applyIconPack();
        if(mHomeWatcher!=null){
            mHomeWatcher.stopWatch();
        }
    }
    /**
     * Applying selected icon shape
     */
    void applyIconPack(){
        // The upper bound leaves out the last index, which is the default, so keeping the
        // preselected last entry saves nothing and sends no broadcast.
        if(mIconPackID>=0 && mIconPackID < Constants.WALK_THROUGH_ICON_PACK_LIST.length-1){
            // invoke broadcast to notify the changes of icon shape
            SteroidSettingPreferences settingPrefs = new SteroidSettingPreferences(this);
            settingPrefs.saveIconShape(mIconPackID);
            settingPrefs.commitChanges();
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_change_icon_shape"));
        }
    }

    @Override
    public void onNext(int fromID) {
        // From the icon shape screen with bn.e false, control falls through into the
        // DEEP_APP_SHORTCUT case, which skips that screen. Ids with no case here, such as
        // NOTIFICATION_DOTS_SCREEN, finish the activity.
        switch (fromID) {
            case WELCOME_SCREEN:
                loadScreen(CHOOSE_ICON_PACK,CHOOSE_ICON_PACK_TAG);
                break;
            case CHOOSE_ICON_PACK:
                if(isDeepShortcutFeatureAvailable()){
                    loadScreen(DEEP_APP_SHORTCUT,DEEP_APP_SHORTCUT_TAG);
                    break;
                }
                // shortcut screen skipped, continue as if leaving it
            case DEEP_APP_SHORTCUT:
                if(needToShowNotificationDotScreen()){
                    loadScreen(NOTIFICATION_DOTS_SCREEN,NOTICICATION_DOTS_SCREEN_TAG);
                }else{
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }
    /**
     * Return true if feature is available otherwise false
     * @return
     */
    public boolean isDeepShortcutFeatureAvailable() {
        return bn.e;
    }
    /**
     * Return true if feature is available and notification dots are not yet enabled
     * @return
     */
    public boolean needToShowNotificationDotScreen() {
        // The preference is read on each call, so the dots screen is skipped once dots are already
        // enabled. The shortcut fragment also calls this to choose its button label.
        return bn.g &&
                !SteroidSettingPreferences.getInstance(this).isNotificationDotsEnabled();
    }

    @Override
    public void onBack(int fromID) {
        // WELCOME_SCREEN reaches default and does nothing, because loadScreen never adds it to the
        // back stack.
        switch (fromID) {
            case NOTIFICATION_DOTS_SCREEN:
                popScreen(NOTICICATION_DOTS_SCREEN_TAG);
                break;
            case CHOOSE_ICON_PACK:
                popScreen(CHOOSE_ICON_PACK_TAG);
                break;
            case DEEP_APP_SHORTCUT:
                popScreen(DEEP_APP_SHORTCUT_TAG);
            default:
                break;
        }
    }

    @Override
    public void onIconPackChanged(int id) {
        mIconPackID = id;
    }
    
    /**
     * Stops walkthrough
     */
    void stopSelf() {
        this.finish();
    }

    
    @Override
    public void onBackPressed() {
        // Once the user has opened the dots settings from that screen, back ends the walkthrough.
        // Otherwise the default pops the back stack, or finishes the activity when only the
        // welcome screen is showing.
        Fragment currentFrage = getFragmentManager().findFragmentById(R.id.fragment_container);
        if( (currentFrage instanceof WalkthroughNotificationDotsFragment) &&
                ((WalkthroughNotificationDotsFragment)currentFrage).getIsActionPerformed()){
            stopSelf();
        }else{
            super.onBackPressed();
        }
        
    }
}
