/*
 * Shows a list of icon shape options and installed theme icon packs, and applies the one the user
 * taps. On each resume, showIconPackOptions builds an ordered name-to-value map from two resource
 * string arrays plus every offline theme except the default. It hands the names to
 * IconPackListAdapter and works out from the saved preferences which row is checked. A tap in the
 * adapter schedules selectIconPack. That method saves the choice and switches the icon pack
 * through the theme engine, then either runs the shape override handler or broadcasts a change and
 * returns to the home screen. The activity field mPreviousCheckedOption is shared with the adapter
 * to mark the checked row.
 */
package com.rallenex.customization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.ao;
import com.android.launcher3.bn;
import com.android.launcher3.d.b_2;
import com.android.launcher3.graphics.IconShapeOverride;
import com.android.launcher3.k.p;
import com.rallenex.common.CustomLog;
import com.rallenex.common.hidecrash.HideCrashUtils;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.rallenex.steroid.SteroidUtilities;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.core.themes.ThemeEngine;
import com.rallenex.themestore.service.model.ThemeInfo;
import com.steroid.launcher.R;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class IconPackListActivity extends Activity {
    private RecyclerView mIconPackList;
    /**
     * Position of the checked row in mIconShapeOptionsArray, -1 until showIconPackOptions sets it.
     * The adapter reads it on every bind, and selectIconPack updates it before refreshing the
     * list.
     */
    private int mPreviousCheckedOption = -1;
    private LinearLayoutManager mLayoutManager;
    private IconPackListAdapter mIconPackListAdapter;
    /**
     * Keys of mIconShapeMap in insertion order, so a row position indexes both this array and the
     * map's iteration order.
     */
    private String[] mIconShapeOptionsArray;
    private LinkedHashMap<String, String> mIconShapeMap;
    private SteroidSettingPreferences mSteroidSettingPreferences;
    /**
     * Set once a tap has scheduled a selection, so further taps are ignored until
     * showIconPackOptions clears it on the next resume.
     */
    private boolean mIsIconPackAlreadySelected;
    private ImageView mImgBackArrow;

    /**
     * Returns display name mapped to value: first the built-in shape names with their path values
     * from resources, then each offline theme's title mapped to its package. The values array must
     * be at least as long as the names array, or the indexing throws. A theme whose title matches
     * an existing key replaces that entry's value but keeps its earlier position, so the map can
     * hold fewer rows than names plus themes.
     */
    private LinkedHashMap<String, String> fetchIconShapeOptions() {
        LinkedHashMap<String, String> optionsMap = new LinkedHashMap<>();
        String[] options = getResources().getStringArray(R.array.icon_shape_override_paths_names);
        String[] optionValues = getResources().getStringArray(R.array.icon_shape_override_paths_values);
        for (int i = 0; i < options.length; i++) {
            optionsMap.put(options[i], optionValues[i]);
        }
        ThemeEngine themeEngine = ThemeStoreModule.getInstance().getThemeEngine();
        List<ThemeInfo> iconList = themeEngine.getOfflineThemes();
        // The default theme is left out of the rows; selectIconPack switches to its package
        // whenever one of the first five rows is chosen.
        for (ThemeInfo themeInfo : iconList) {
            if (!themeInfo.getPackage().equalsIgnoreCase(themeEngine.getDefaultThemeInfo()
                    .getPackage())) {
                optionsMap.put(themeInfo.getThemeDetailContent().getTitle(), themeInfo.getPackage
                        ());
            }
        }

        return optionsMap;
    }

    /**
     * Maps the saved icon shape to a row position. Values below 5 are returned as they are. From 5
     * up, the saved icon pack package is looked up among the map values: saved shape 6 with a
     * package that is the sixth value returns 5. If the package is no longer among the offline
     * themes, row 0 is checked instead. With duplicate values, indexOf returns the first match.
     */
    private int findPreviousCheckedItem(LinkedHashMap<String, String> map,
                                        SteroidSettingPreferences preferences) {
        int checkedItem = preferences.getIconShape();
        if (checkedItem >= 5) { // theme is selected check for package
            String currentPackageValue = preferences.getIconPackPackage();
            boolean isCurrentIconPackThemeFetched = map.containsValue(currentPackageValue);
            if (isCurrentIconPackThemeFetched) {
                List<Object> list = Arrays.asList(map.values().toArray());
                checkedItem = list.indexOf(currentPackageValue);
            } else {
                checkedItem = 0;
            }
        }
        return checkedItem;
    }

    /**
     * Applies the row at position which. Rows 0 to 4 save the row as the shape index and reset the
     * icon pack to the default theme package. Higher rows are theme icon packs: shape 6 is saved,
     * the theme package is stored, the icon pack is changed, and the launcher is notified before
     * going home. The toast is shown first in both cases.
     */
    private void selectIconPack(int which) {
        Toast.makeText(this, getString(R.string.icon_shape_override_progress), Toast.LENGTH_LONG)
                .show();
        if (which <= 4) {
            mSteroidSettingPreferences.saveIconShape(which);
            mPreviousCheckedOption = which;
            mIconPackListAdapter.notifyDataSetChanged();

            // When bn.b is set, the shape is applied by passing
            // IconShapeOverride.OverrideApplyHandler with the row's path value to p's execute
            // call. Otherwise the default pack is applied directly and the launcher is told
            // through a local broadcast.
            if (bn.b) {

                String packageName = mIconShapeMap.get(mIconShapeOptionsArray[which]);
                ThemeEngine themeEngine = ThemeStoreModule.getInstance().getThemeEngine();
                ThemeInfo themeInfo = themeEngine.getDefaultThemeInfo();
                String packageStr = themeInfo.getPackage();
                mSteroidSettingPreferences.saveIconPackPackage(packageStr);
                themeEngine.changeIconPack(packageStr);
                b_2.h = true;
                // Row 0 leaves the changed flag alone; any other row up to 4 marks the default
                // icon pack as changed.
                if (which != 0) {
                    mSteroidSettingPreferences.saveDefaultIconPackChanged(true);
                }
                // All preference writes in this branch are followed by one commitChanges call
                // before the override handler is started.
                mSteroidSettingPreferences.commitChanges();
                CustomLog.crashlytics("IconPackListActivity --> selectIconPack");
                new p(ao.g()).execute(
                        new IconShapeOverride.OverrideApplyHandler(this, packageName));
            } else {
                String packageName = ThemeStoreModule.getInstance().getThemeEngine().getDefaultThemeInfo
                        ().getPackage();
                mSteroidSettingPreferences.saveIconPackPackage(packageName);
                mSteroidSettingPreferences.commitChanges();
                // Selecting traditional Icon Pack
                ThemeStoreModule.getInstance().getThemeEngine().changeIconPack(packageName);
                // Notify the Launcher that icon shape is changed
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_change_icon_shape"));
                // Navigate to Launcher
                SteroidUtilities.goToHomeScreen(this);
            }

        } else { // set next icon pack theme
            String packageName = mIconShapeMap.get(mIconShapeOptionsArray[which]);
            // 6 lies in the range that findPreviousCheckedItem treats as a theme pack, so on the
            // next resume the row is found by its package rather than by this number.
            mSteroidSettingPreferences.saveIconShape(6);
            mSteroidSettingPreferences.saveIconPackPackage(packageName);
            mSteroidSettingPreferences.saveThemeChanged(false);
            // Marks the default pack as changed when the previous row is at most 4 and not 0.
            // Moving from row 2 to a theme sets it; moving from row 0 does not.
            if (mPreviousCheckedOption != 0 && mPreviousCheckedOption <= 4) {
                mSteroidSettingPreferences.saveDefaultIconPackChanged(true);
            }
            mSteroidSettingPreferences.commitChanges();
            // Updated before the list refresh so the new row is bound as checked.
            mPreviousCheckedOption = which;
            mIconPackListAdapter.notifyDataSetChanged();
            ThemeStoreModule.getInstance().getThemeEngine().changeIconPack(packageName);
            b_2.h = false;
            // Notify the Launcher that icon shape is changed
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_change_icon_shape"));
            // Navigate to Launcher
            SteroidUtilities.goToHomeScreen(this);
        }

    }

    /**
     * Rebuilds the whole list from current themes and preferences. It runs from onResume, so
     * themes added while the screen was away appear on return. Rows are bound during layout after
     * this returns, so setting mPreviousCheckedOption after setAdapter still marks the right row.
     */
    private void showIconPackOptions() {
        // Clears the tap guard so a new selection is accepted after returning to this screen.
        mIsIconPackAlreadySelected = false;
        SteroidSettingPreferences preferences =
                SteroidSettingPreferences.getInstance(IconPackListActivity.this);

        mIconShapeMap = fetchIconShapeOptions();
        mIconShapeOptionsArray = mIconShapeMap.keySet().
                toArray(new String[mIconShapeMap.size()]);
        mIconPackListAdapter = new IconPackListAdapter(mIconShapeOptionsArray, this);
        mIconPackList.setLayoutManager(mLayoutManager);
        mIconPackList.setAdapter(mIconPackListAdapter);
        mPreviousCheckedOption = findPreviousCheckedItem(mIconShapeMap, preferences);
    }

    /**
     * After this screen finishes, reopens LauncherSettingActivity, which finishes itself when it
     * opens this list. The back arrow also comes through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(IconPackListActivity.this, LauncherSettingActivity.class);
        startActivity(intent);

    }

    /**
     * Only creates views and the layout manager; the list itself is filled in onResume through
     * showIconPackOptions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideCrashUtils.setClassAndConfig(this.getClass().getName());

        setContentView(R.layout.icon_pack_list_activity);
        mSteroidSettingPreferences = new SteroidSettingPreferences(this);

        mIconPackList = (RecyclerView) findViewById(R.id.icon_pack_list_recyclerView);
        mImgBackArrow = (ImageView) findViewById(R.id.img_back_arrow_icon_pack);
        mLayoutManager = new LinearLayoutManager(this);

        mImgBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        showIconPackOptions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        HideCrashUtils.updateClassAndConfig(this.getClass().getName());
    }

    /**
     * Binds option names to rows that each have a check box. The checked row and the tap guard
     * live in the outer activity.
     */
    public class IconPackListAdapter extends RecyclerView
            .Adapter<IconPackListAdapter.ViewHolder> {

        public String[] items;

        public IconPackListAdapter(String[] items, Context context) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null array gives an empty list.
            return (items == null) ? 0 : items.length;
        }

        @Override
        public void onBindViewHolder(final IconPackListAdapter.ViewHolder holder, final int
                position) {
            holder.mTextView.setText(items[position]);
            // Only the row equal to mPreviousCheckedOption is checked; -1 or a position past the
            // end checks none.
            holder.iconPackCheck.setChecked((position == mPreviousCheckedOption));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the checked row, and any tap once a selection is pending, do
                    // nothing. Otherwise the list is refreshed and selectIconPack runs 100 ms
                    // later through a Handler on the current thread. The guard is set at once, so
                    // a second tap within that delay is also ignored.
                    if (!holder.iconPackCheck.isChecked() && !mIsIconPackAlreadySelected) {
                        notifyDataSetChanged();
                        new Handler()
                                .postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        selectIconPack(position);
                                    }
                                }, 100);
                        mIsIconPackAlreadySelected = true;
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.icon_pack_list_item, parent, false);
            return new ViewHolder(v);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView mTextView;
            private CheckBox iconPackCheck;

            public ViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.icon_pack_list_text);
                iconPackCheck = (CheckBox) itemView.findViewById(R.id.icon_Pack_checkbox);
            }
        }

    }
}
