/*
 * Shows the icon shape choice as a single-choice list built from
 * Constants.WALK_THROUGH_ICON_PACK_LIST. Each tap sends the tapped position to the activity
 * through onIconPackChanged, where it is only stored until the activity is destroyed. The next and
 * back buttons report this screen's id, so the activity can move on or pop this screen.
 */
package com.rallenex.steroid.launcherClings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallenex.common.utilities.Constants;
import com.steroid.launcher.R;

/**
 * Walkthough screen for chose icon shape
 */
public class WalkthroughChoseIconPackFragment extends WalkthroughBaseFragment {
    private ListView mListView;
    /**
     * Creates new instance for this fragment
     * @param fragmentId
     * @return
     */
    public final static Fragment newInstance(int fragmentId){
        WalkthroughChoseIconPackFragment fragment = new WalkthroughChoseIconPackFragment();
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
        View view = inflater.inflate(R.layout.walkthrough_choose_iconpack, container,false);
        
        view.findViewById(R.id.chose_iconpack_next).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mCallback!=null){
                    mListView.getSelectedItemPosition();
                    // The activity already holds the last tapped position from onIconPackChanged,
                    // so only the screen id is sent.
                    mCallback.onNext(mFragmentID);
                }
            }
        });
        view.findViewById(R.id.chose_iconpack_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mCallback!=null){
                    mCallback.onBack(mFragmentID);
                }
            }
        });
        
        // The listeners above only use mListView on click, which happens after this assignment has
        // run.
        mListView = (ListView)view.findViewById(R.id.listview);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.walkthrough_list_item_single_choice, Constants.WALK_THROUGH_ICON_PACK_LIST);
        mListView.setAdapter(adapter);
        // preselect the last icon shape
        mListView.setItemChecked(Constants.WALK_THROUGH_ICON_PACK_LIST.length - 1, true);
        // setItemChecked above does not trigger this listener, so the activity keeps its default
        // of the last index until the user taps. Tapping the last entry sends that same index,
        // which also leaves the icon shape unchanged.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if(mCallback!=null){
                    mCallback.onIconPackChanged(position);
                }
            }
        });
        
        return view;
    }
    
}
