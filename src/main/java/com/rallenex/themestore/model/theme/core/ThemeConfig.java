/*
 * Holds three mutable float scaling factors, one each for icons, icon containers and folders. Each
 * starts from a fixed default and is read or replaced through its own getter and setter, with no
 * range check when a value is set.
 */
package com.rallenex.themestore.model.theme.core;

public class ThemeConfig {
    private float mIconScaling = 0.166f;
    private float mIconContainerScaling = 0.08f;
    private float mFolderScaling = 0.15f;

    public float getFolderScaling() {
        return this.mFolderScaling;
    }

    public float getIconContainerScaling() {
        return this.mIconContainerScaling;
    }

    public float getIconScaling() {
        return this.mIconScaling;
    }

    public void setFolderScaling(float folderScaling) {
        this.mFolderScaling = folderScaling;
    }

    public void setIconContainerScaling(float iconContainerScaling) {
        this.mIconContainerScaling = iconContainerScaling;
    }

    public void setIconScaling(float iconScaling) {
        this.mIconScaling = iconScaling;
    }
}
