/*
 * Shows the opening walkthrough screen, whose single next button reports to the activity so it can
 * load the icon shape screen.
 */
package com.rallenex.steroid.launcherClings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.steroid.launcher.R;

/**
 * Welcome dialog for walkthough 
 *
 */

public class WalkthroughWelcomeFragment extends WalkthroughBaseFragment {
    /**
     * Creates new instance for this fragment
     * @param fragmentId
     * @return
     */
    public final static Fragment newInstance(int fragmentId){
        WalkthroughWelcomeFragment fragment = new WalkthroughWelcomeFragment();
        // No arguments bundle is set, so WalkthroughBaseFragment.onCreate leaves mFragmentID as
        // assigned here. A recreated instance starts at the field's default of 0, which equals the
        // WELCOME_SCREEN id the activity uses.
        fragment.mFragmentID = fragmentId;
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.walktrough_welcome_screen, container,false);
        
        
        view.findViewById(R.id.welcome_next).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mCallback!=null){
                    mCallback.onNext(mFragmentID);
                }
            }
        });
        return view;
    }

}
