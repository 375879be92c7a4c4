/*
 * Activity with no UI that sends the user to the home screen and closes itself as soon as it is
 * created.
 */
package com.rallenex.steroid;

import android.app.Activity;
import android.os.Bundle;

public class LauncherShortcutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Go to home screen
        SteroidUtilities.goToHomeScreen(this);
        finish();
    }

}
