/*
 * Single no-argument callback an implementer receives when a wallpaper is selected.
 */
package com.rallenex.themestore.ui.wallpaper.listener;

public interface MultiSelectListener {
    void onWallpaperSelect();
}
