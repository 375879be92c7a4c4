package com.rallenex.steroid.launcherClings;

import android.app.Activity;
import android.app.Fragment;

public class WalkthroughBaseFragment extends Fragment{
    WalkthroughCallback mCallback;
    int mFragmentID;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time so that a host not implementing the callback is found at once,
            // not on the first click.
            mCallback = (WalkthroughCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement WalkthroughCallback");
        }
    }
}
