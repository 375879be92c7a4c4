package com.rallenex.steroid.pushservice;

import android.app.Activity;

/**
 * Plain Activity class invoked only internally to force show HomeLauncher Settings
 */
public class DefaultHomeFakeLauncher extends Activity {
}
