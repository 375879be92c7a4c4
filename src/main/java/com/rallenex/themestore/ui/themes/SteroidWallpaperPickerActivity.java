/*
 * Records how the wallpaper picker was entered. It saves to preferences whether the launching
 * intent came from somewhere other than the marked entry point, then sets that entry point
 * globally and clears the shared resumed flag.
 */
package com.rallenex.themestore.ui.themes;

import android.os.Bundle;

import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.utilities.Constants;

public class SteroidWallpaperPickerActivity extends ThemeStoreActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to true, so a missing or different "wallpaperEntryPoint" extra counts as a
        // third-party launch.
        boolean isThirdPartyIntentWallpaperOpen = true;
        String entryPoint = getIntent().getStringExtra("wallpaperEntryPoint");
        if (null != entryPoint && entryPoint.equalsIgnoreCase("Landed_Wallpaper_From_Cust")){
            isThirdPartyIntentWallpaperOpen = false;
        }
        Constants.sThemeStoreEntryPoint = "Landed_Wallpaper_From_Cust";

        //Set user preferences of Wallpaper Landed from Third Party app
        ThemeStorePreferences.getInstance(this).saveWallpaperLandedFromThirdPartyStatus(isThirdPartyIntentWallpaperOpen);
        com.rallenex.common.utilities.Constants.IS_RESUMED = false;


    }
}
