/*
 * Shows the app shortcut step of the walkthrough and forwards its next and back buttons to the
 * host activity, tagged with this screen's id. Its next button's label depends on whether a
 * notification dots screen will follow.
 */
package com.rallenex.steroid.launcherClings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.steroid.launcher.R;

public class WalkthroughAppShortCutFragment extends WalkthroughBaseFragment {
    
    /**
     * Creates new instance for this fragment
     * @param fragmentId
     * @return
     */
    public final static Fragment newInstance(int fragmentId){
        WalkthroughAppShortCutFragment fragment = new WalkthroughAppShortCutFragment();
        fragment.mFragmentID = fragmentId;
        Bundle args = new Bundle();
        args.putInt(ARG_FRAGMENT_ID, fragmentId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.walkthrough_deep_app_shortcut, container,false);
        // When no notification dots screen follows, onNext from this screen finishes the
        // walkthrough, so the next button is relabelled as finish. The cast requires the host to
        // be WalkthroughActivity.
        if (!((WalkthroughActivity) getActivity()).needToShowNotificationDotScreen()) {
            ((Button) view.findViewById(R.id.app_shortcut_next))
                    .setText(R.string.walk_through_finish_button);
        }
        view.findViewById(R.id.app_shortcut_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                if(mCallback!=null){
                    // mFragmentID tells the activity which screen sent the event; here it is
                    // DEEP_APP_SHORTCUT.
                    mCallback.onNext(mFragmentID);
                }
            }
        });
        
        view.findViewById(R.id.app_shortcut_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                if(mCallback!=null){
                    // The activity pops this screen's back stack entry, which shows the icon shape
                    // screen again.
                    mCallback.onBack(mFragmentID);
                }
            }
        });
        return view;
    }

}
