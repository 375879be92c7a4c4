/*
 * Holds one tile's data as plain fields. The fields start empty (null strings, icon 0, state
 * false) until the setters fill them, and the values are neither checked nor copied here.
 */
package com.rallenex.controlpad;

/**
 * One quick-settings tile of the control pad: the tag names the setting, the title and the icon
 * (a drawable id, 0 for none) are what the tile shows, and the state is on or off.
 */
public class QuickSettingsInfo {
    private String mTag;
    private String mTitle;
    private int mIcon;
    private boolean mState;

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    public boolean getState() {
        return mState;
    }

    public void setState(boolean state) {
        mState = state;
    }
}
