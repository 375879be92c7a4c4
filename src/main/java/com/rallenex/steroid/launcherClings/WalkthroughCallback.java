package com.rallenex.steroid.launcherClings;

/**
 * To respond to user action in walkthough screens 
 *
 */
public interface WalkthroughCallback {
    /**
     * Callback when use click on next
     */
    public void onNext(int fromID);
    /**
     * Callback when use click on previous
     */
    public void onBack(int fromID);
    /**
     * Callback when user selects any iconpack
     * @param id
     */
    public void onIconPackChanged(int id);
}
