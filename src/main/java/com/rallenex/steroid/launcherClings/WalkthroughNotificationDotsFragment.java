/*
 * Shows the notification dots step, which offers to open the notification dots settings and then
 * lets the user finish. Tapping allow launches that screen and sets mIsActionPerformed. When the
 * fragment resumes after the user returns, onResume hides allow and shows the finish label if that
 * flag is set or the preference reports dots enabled. The activity reads the flag in onBackPressed
 * to end the walkthrough on back.
 */
package com.rallenex.steroid.launcherClings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rallenex.customization.notificationdots.NotificationDotsUtil;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.steroid.launcher.R;

/**
 * Walkthough to show notifications dots
 */
public class WalkthroughNotificationDotsFragment extends WalkthroughBaseFragment {
    /**
     * Only the allow button sets this, and nothing resets it.
     */
    private boolean mIsActionPerformed = false;
    private Button mAllowButton;
    private Button mFinishButton;
    
    /**
     * Creates new instance for this fragment
     * @param fragmentId
     * @return
     */
    public final static Fragment newInstance(int fragmentId){
        WalkthroughNotificationDotsFragment fragment = new WalkthroughNotificationDotsFragment();
        fragment.mFragmentID = fragmentId;
        Bundle args = new Bundle();
        args.putInt(ARG_FRAGMENT_ID, fragmentId);
        fragment.setArguments(args);
        return fragment;
    }
    
    boolean getIsActionPerformed(){
        return mIsActionPerformed;
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.walkthrough_notification_dots, container,false);
        mFinishButton = (Button) view.findViewById(R.id.notification_dots_next);
        mAllowButton = (Button) view.findViewById(R.id.notification_dots_allow);
        mFinishButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mCallback!=null){
                    // This is the last screen, so the activity's onNext finishes for this id.
                    mCallback.onNext(mFragmentID);
                }
            }
        });
        
        mAllowButton.findViewById(R.id.notification_dots_allow).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The flag is set right after launching, before the user changes anything, so the
                // button swap in onResume happens even if dots were left off.
                NotificationDotsUtil.launchNotificationDotsScreen(getActivity(), null);
                mIsActionPerformed = true;
            }
        });
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, which includes coming back from the settings screen opened by
        // allow.
        if((mIsActionPerformed || SteroidSettingPreferences.getInstance(getActivity()).isNotificationDotsEnabled())
                && (mFinishButton!=null && mAllowButton!=null)){
            mFinishButton.setText(getActivity().getString(R.string.walk_through_finish_button));
            mAllowButton.setVisibility(View.GONE);
        }
    }
}
