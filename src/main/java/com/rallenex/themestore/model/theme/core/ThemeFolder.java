/*
 * Describes a folder's look with two string references, one for the closed container and one for
 * the open container, plus a scaling factor. The scaling default of 0.15f equals the folder
 * default in ThemeConfig, and both strings start as null.
 */
package com.rallenex.themestore.model.theme.core;

public class ThemeFolder {
    private String mFolderContainerIcon;
    private String mFolderOpenContainerIcon;
    private float mScalingFactor = 0.15f;

    public String getFolderContainerIcon() {
        return this.mFolderContainerIcon;
    }

    public String getFolderOpenContainerIcon() {
        return this.mFolderOpenContainerIcon;
    }

    public float getScalingFactor() {
        return this.mScalingFactor;
    }

    public void setFolderContainerIcon(String folderContainerIcon) {
        this.mFolderContainerIcon = folderContainerIcon;
    }

    public void setFolderOpenContainerIcon(String folderOpenContainerIcon) {
        this.mFolderOpenContainerIcon = folderOpenContainerIcon;
    }

    public void setScalingFactor(float scalingFactor) {
        this.mScalingFactor = scalingFactor;
    }
}
