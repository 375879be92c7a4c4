/*
 * Groups four string references as plain mutable fields with getters and setters: a folder
 * container, an open folder container, an icon container and a wallpaper.
 */
package com.rallenex.themestore.model.theme.core;

public class ThemeFeatureResMapping {
    /**
     * All four fields start as null and stay null until their setter runs, so callers must handle
     * null for any mapping that was never set.
     */
    private String mFolderContainer;
    private String mFolderOpenContainer;
    private String mIconContainer;
    private String mWallpaper;

    public String getFolderContainer() {
        return this.mFolderContainer;
    }

    public String getFolderOpenContainer() {
        return this.mFolderOpenContainer;
    }

    public String getIconContainer() {
        return this.mIconContainer;
    }

    public String getWallpaper() {
        return this.mWallpaper;
    }

    public void setFolderContainer(String folderContainer) {
        this.mFolderContainer = folderContainer;
    }

    public void setFolderOpenContainer(String folderOpenContainer) {
        this.mFolderOpenContainer = folderOpenContainer;
    }

    public void setIconContainer(String iconContainer) {
        this.mIconContainer = iconContainer;
    }

    public void setWallpaper(String wallpaper) {
        this.mWallpaper = wallpaper;
    }
}
