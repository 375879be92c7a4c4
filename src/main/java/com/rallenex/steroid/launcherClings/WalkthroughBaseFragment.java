/*
 * Gives each walkthrough screen fragment its screen id and a reference to the host activity as
 * WalkthroughCallback. The screens' buttons use that reference to report next, back and
 * selections.
 */
package com.rallenex.steroid.launcherClings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public class WalkthroughBaseFragment extends Fragment{
    static final String ARG_FRAGMENT_ID = "walkthrough_fragment_id";
    WalkthroughCallback mCallback;
    int mFragmentID;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is kept in arguments too, so a fragment the system recreates gets it back.
        if (getArguments() != null) {
            mFragmentID = getArguments().getInt(ARG_FRAGMENT_ID, mFragmentID);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails early with a clearer message if a fragment is attached to an activity that
            // does not implement WalkthroughCallback.
            mCallback = (WalkthroughCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement WalkthroughCallback");
        }
    }
}
