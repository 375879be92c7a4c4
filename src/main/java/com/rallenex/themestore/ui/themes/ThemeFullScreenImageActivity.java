/*
 * Hosts one full-screen image fragment. onCreate inflates the layout and builds the fragment right
 * away, handing it the shared drawable list from Constants and the intent's "data" bundle as
 * arguments, then places it in the frame container. A back press closes the whole activity rather
 * than popping that fragment.
 */
package com.rallenex.themestore.ui.themes;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.rallenex.common.CustomLog;
import com.rallenex.themestore.utilities.CategoryTags;
import com.rallenex.themestore.utilities.Constants;
import com.steroid.launcher.R;

import java.util.List;

public class ThemeFullScreenImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_full_screen_image);
        inflateFullImageFragment();
    }

    public void inflateFullImageFragment() {
        final Bundle bundle = getIntent().getBundleExtra("data");
        // The drawable list is set before the transaction commits, so the fragment already has it
        // when it builds its pager for local themes.
        List<Drawable> drawableList = Constants.DRAWABLE_LIST;
        ThemeFullScreenImageFragment fullScreenImageFragment = new ThemeFullScreenImageFragment();
        fullScreenImageFragment.setDrawableList(drawableList);
        fullScreenImageFragment.setArguments(bundle);
        String screen = CategoryTags.THEME_DETAIL.toString();
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.replace(getFrameLayoutId(), fullScreenImageFragment, screen);
        fragTransaction.addToBackStack(screen);
        // Both branches commit; only the second wraps the commit in a try and logs any exception
        // instead of letting it propagate.
        if (!isFinishing() && isDestroyed()) {
            fragTransaction.commit();
        } else {
            try {
                fragTransaction.commit();
            } catch (Exception e) {
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        //Finish activity on click of back button, instead of finishing fragment.
        finish();
    }

    /**
     * The container the fragment replaces into; it must exist in activity_theme_full_screen_image
     * for the transaction to find it.
     */
    public int getFrameLayoutId() {
        int frameLayoutID = R.id.fragment_theme_framelayout;
        return frameLayoutID;
    }
}
