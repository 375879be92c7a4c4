/*
 * Bound service whose onBind returns a single IThemeApplyHelper stub, which hands apply requests
 * and status queries to the theme engine obtained from ThemeStoreModule.
 */
package com.rallenex.themestore.service.helper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.service.model.ThemeInfo;

public class ThemeApplyHelper extends Service {

    private final IThemeApplyHelper.Stub mBinder = new IThemeApplyHelper.Stub() {

        @Override
        public void apply(ThemeInfo themeInfo, IThemeCallback callback) {
            ThemeStoreModule.getInstance().getThemeEngine().withAllFeatures()
                    .applySelected(ThemeApplyHelper.this.getApplicationContext(), themeInfo, callback);
        }

        @Override
        public int getStatus(String packageId) {
            // The in-progress check runs first, so a package that is being applied returns 2 even
            // if it is also the current theme; the current theme returns 3 and any other package
            // returns 1.
            if (ThemeStoreModule.getInstance().getThemeEngine().isCurrentlyBeingApplied(packageId)) {
                return 2;
            } else if(ThemeStoreModule.getInstance().getThemeEngine().getCurrentTheme().getPackage().equals(packageId)) {
                return 3;
            }else{
                return 1;
            }

        }

    };

    /**
     * Default Constructor.
     */
    public ThemeApplyHelper() {
        // do nothing.
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

}
