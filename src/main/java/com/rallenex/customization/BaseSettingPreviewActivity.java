/*
 * Builds a scaled-down preview of the launcher home screen for settings screens. The preview has a
 * blurred wallpaper background, a workspace grid and a hotseat row, each a RecyclerView backed by
 * a PreviewAdapter. onCreate loads the preferences and device profile and fills in a zero row or
 * column count from the profile. onResume picks the hotseat slot count and shows or hides
 * mQsbLayout, then sorts the app-state items into both grids and starts the wallpaper blur. The
 * view fields are set only by initBaseViews, which a subclass calls after setContentView, as
 * DockSettingActivity does in onCreate.
 */
package com.rallenex.customization;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.launcher3.ad;
import com.android.launcher3.ag;
import com.android.launcher3.bn;
import com.android.launcher3.d.b_2;
import com.rallenex.common.CustomLog;
import com.rallenex.steroid.DeviceProfileExt;
import com.rallenex.steroid.SteroidAppState;
import com.rallenex.steroid.SteroidSettingPreferences;
import com.rallenex.steroid.SteroidUtilities;
import com.steroid.launcher.R;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class BaseSettingPreviewActivity extends Activity {
    protected RelativeLayout mLayoutMain;
    protected ImageView mBlurImage;
    protected RecyclerView mRecyclerViewHotSeat;
    protected RecyclerView mRecyclerViewWorkspace;
    public GridLayoutManager mGridLayoutManagerHotSeat, mGridLayoutManagerWorkSpace;
    public PreviewAdapter mPreviewScreenHotSeatAdapter , mPreviewScreenWorkspaceAdapter;
    /**
     * The lists hold every workspace and hotseat item found, including those outside the current
     * grid, while the arrays handed to the adapters hold only the items that fit;
     * DockSettingActivity rebuilds hotseat slots from the hotseat list.
     */
    protected ArrayList<ad> mWorkspaceItemArray, mHotSeatActualItemArrayList;
    protected SteroidSettingPreferences mSteroidSettingPreferences;
    protected DeviceProfileExt mDeviceProfileExt;
    private RelativeLayout mLayoutHotSeat;
    /**
     * Hotseat span count, set in onResume before the grids are built and 0 until then.
     */
    private int mNumOfHotSeatIcons =0;
    /**
     * Share of the screen height the preview takes in setLayoutWidthHeight.
     */
    private final float HEIGHT_RATIO =0.65f;
    public RelativeLayout mQsbLayout;

    /**
     * Loads and blurs the wallpaper off the main thread, then on the main thread sets the plain
     * wallpaper as mLayoutMain's background and the blurred bitmap into mBlurImage.
     */
    private void setBlurBackground() {
        AsyncTask<Void, Void, Void>mBlurAsyncTask = new AsyncTask<Void, Void, Void>() {
            private Drawable mWallpaperDrawable;
            private Bitmap blurBitmap=null;
            @Override
            protected Void doInBackground(Void... args) {
                try {
                    //Get current wallpaer and make its blurred bitmap
                    WallpaperManager wallpaperManaget = WallpaperManager.getInstance
                            (BaseSettingPreviewActivity.this);
                    // A non-null WallpaperInfo means a live wallpaper, so its thumbnail is loaded;
                    // otherwise the static wallpaper drawable is used.
                    if (wallpaperManaget.getWallpaperInfo() != null)
                    {
                        PackageManager packageManager = getApplicationContext().getPackageManager();
                        mWallpaperDrawable = wallpaperManaget.getWallpaperInfo().loadThumbnail(packageManager);
                    }
                    else
                    {
                        mWallpaperDrawable = wallpaperManaget.getDrawable();
                    }
                    // The cast assumes a BitmapDrawable; any other drawable, or null, throws into
                    // the catch, which logs it and leaves blurBitmap null while mWallpaperDrawable
                    // may already be set.
                    blurBitmap = SteroidUtilities.getBlurrBitmap(((BitmapDrawable) mWallpaperDrawable).getBitmap(), 0.2f, 10);
                }
                catch (Exception e) {
                    CustomLog.exceptionLog("SteroidException: "+ e.getClass().getName(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    // Runs on the main thread, so views can be touched here; a null drawable or
                    // bitmap left by a failed load clears that view.
                    mLayoutMain.setBackground(mWallpaperDrawable);
                    mBlurImage.setImageBitmap(blurBitmap);
                }
                catch (Exception e) {
                    CustomLog.exceptionLog("SteroidException: "+ e.getClass().getName(), e);
                }
            }
        };
        mBlurAsyncTask.execute();
    }

    /**
     * Called from the posted workspace runnable, so the hotseat adapter is attached in the same
     * pass as the workspace adapter.
     */
    private void setHotSeatAdapter() {
        mRecyclerViewHotSeat.setAdapter(mPreviewScreenHotSeatAdapter);
    }

    private void setHotSeatRecyclerView(final ad[] mHotSeatsArray) {
        // One row holds every hotseat slot; orientation 1 is vertical and the last argument
        // reverses the layout.
        mGridLayoutManagerHotSeat = new GridLayoutManager(this, mNumOfHotSeatIcons, 1, true);
        mRecyclerViewHotSeat.setLayoutManager(mGridLayoutManagerHotSeat);
        mRecyclerViewHotSeat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true consumes every touch, so the preview cannot be scrolled or
                // clicked.
                return true;
            }
        });

        mPreviewScreenHotSeatAdapter = new PreviewAdapter(mHotSeatsArray,null, this, mDeviceProfileExt.mPreviewHotseatIconSizePx, true);
        // With the swipe-up drawer off, the real hotseat icon size is used and the all-apps button
        // shown; with it on, the home icon size is used when the hotseat matches home, else the
        // real hotseat size. Each is scaled by PREVIEW_ICON_FACTOR, e.g. 96 px becomes round(43.2)
        // = 43 px.
        if(!mSteroidSettingPreferences.isAppDrawerSwipeUpEnable()){
            mPreviewScreenHotSeatAdapter.setHotseatIconSizePx(Math.round(mSteroidSettingPreferences.getActualHotseatIconPx() *
                    CustomizationConstants.PREVIEW_ICON_FACTOR));
            mPreviewScreenHotSeatAdapter.setAllAppsEnable(true);
        }else if(mSteroidSettingPreferences.isHotSeatSameAsHome()){
            mPreviewScreenHotSeatAdapter.setHotseatIconSizePx(Math.round(mSteroidSettingPreferences.getUpdatedIconSizePx() *
                    CustomizationConstants.PREVIEW_ICON_FACTOR));
        }else{
            mPreviewScreenHotSeatAdapter.setHotseatIconSizePx(Math.round(mSteroidSettingPreferences.getActualHotseatIconPx() *
                    CustomizationConstants.PREVIEW_ICON_FACTOR));
        }
    }

    private void setWorkspaceRecyclerView(final ad[] mWorkspaceItemArray) {
        // Posted to the view's queue, so the layout manager and both adapters are set after the
        // current onResume pass finishes.
        mRecyclerViewWorkspace.post(new Runnable() {
            @Override
            public void run() {

                int noOfColumns = mSteroidSettingPreferences.getNoOfColumns();
                mGridLayoutManagerWorkSpace = new GridLayoutManager(BaseSettingPreviewActivity.this,
                        noOfColumns, 1, true);
                mRecyclerViewWorkspace.setLayoutManager(mGridLayoutManagerWorkSpace);

                mPreviewScreenWorkspaceAdapter = new PreviewAdapter(mWorkspaceItemArray,null, BaseSettingPreviewActivity.this,
                        mDeviceProfileExt.mPreviewIconSizePx, false);

                mRecyclerViewWorkspace.setAdapter(mPreviewScreenWorkspaceAdapter);
                /**
                 * The minimum preview icon size is computed from the workspace
                 * recycler view height, which is read after a short delay.
                 */
                Handler handler = new Handler();
                // The division is on ints and truncates before rounding: a height of 1001 px over
                // 4 rows gives 250.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        CustomizationConstants.sMinPreviewIconSize = Math.round(mRecyclerViewWorkspace.getHeight()/ getUpdatedNoOfRows());
                        mPreviewScreenWorkspaceAdapter.notifyDataSetChanged();
                    }
                }, 300);
                setHotSeatAdapter();
            }
        });
    }

    /**
     * Sorts app-state items into workspace and hotseat grids. The first pass places container -100
     * items whose i is 0; if it finds none, a second pass takes every -100 item whatever its i.
     * Each item always goes into its list, but into the array only when its cell lies inside the
     * saved column and row counts. In the first pass an exception on one item is logged and the
     * loop goes on.
     */
    public void getAllHomeScreenItems() {
        boolean isHomeScreen = false;
        ad[] mHotSeatsArray = new ad[mNumOfHotSeatIcons];
        ad[] mWorkspaceItemArray = new ad[getUpdatedNoOfRows() *
                mSteroidSettingPreferences.getNoOfColumns()];
        this.mWorkspaceItemArray = new ArrayList<ad>();
        mHotSeatActualItemArrayList = new ArrayList<ad>();
        int index = -1;
        for (ad mLauncherItem : SteroidAppState.getInstance().getAllAppMap().values()) {
            try{
                // -100: desktop container, -101: hotseat container
                if(mLauncherItem.i == 0 && mLauncherItem.h == -100L) {
                    isHomeScreen = true;
                    index = getIndex(mLauncherItem.j, mLauncherItem.k,
                            mSteroidSettingPreferences.getNoOfRows(),
                            mSteroidSettingPreferences.getNoOfColumns());
                    if((mLauncherItem.j<mSteroidSettingPreferences.getNoOfColumns()) &&
                            (mLauncherItem.k<mSteroidSettingPreferences.getNoOfRows())) {
                        this.mWorkspaceItemArray.add(mLauncherItem);
                        mWorkspaceItemArray[index] = mLauncherItem;
                    }else{
                        this.mWorkspaceItemArray.add(mLauncherItem);
                    }
                }
                else if (mLauncherItem.h == -101L) {
                    mHotSeatActualItemArrayList.add(mLauncherItem);
                    // The item is listed before it is indexed, so a j outside the array leaves it
                    // in the list but not in the array.
                    mHotSeatsArray[mLauncherItem.j] = mLauncherItem;
                }
            }catch (Exception e) {
                CustomLog.exceptionLog("SteroidException: "+ e.getClass().getName(), e);
            }
        }
        if(!isHomeScreen){
            for (ad mLauncherItem : SteroidAppState.getInstance().getAllAppMap().values()) {
                if(mLauncherItem.h == -100L){
                    index = getIndex(mLauncherItem.j, mLauncherItem.k,
                            getUpdatedNoOfRows(), mSteroidSettingPreferences.getNoOfColumns());
                    // This pass also range-checks the index, so an item whose slot falls outside
                    // the array is only listed.
                    if((index >= 0 && index < mWorkspaceItemArray.length) && (mLauncherItem.j<mSteroidSettingPreferences.getNoOfColumns()) &&
                            (mLauncherItem.k<mSteroidSettingPreferences.getNoOfRows())){
                        this.mWorkspaceItemArray.add(mLauncherItem);
                        mWorkspaceItemArray[index] = mLauncherItem;
                    }else{
                        this.mWorkspaceItemArray.add(mLauncherItem);
                    }
                }
            }
        }
        // The hotseat adapter is built here synchronously, while the workspace grid is built in a
        // posted runnable.
        setHotSeatRecyclerView(mHotSeatsArray);
        setWorkspaceRecyclerView(mWorkspaceItemArray);
    }

    /**
     * Maps a cell to an adapter position in the reversed grid, with xCount as rows and yCount as
     * columns, so position 0 sits in the bottom row. With 5 rows and 4 columns, cell (0,0) gives
     * 20 - 4 - 0 = 16 and cell (3,4) gives 20 - 1 - 16 = 3, so the top row (cellY 0) takes
     * positions 16 to 19.
     */
    public int getIndex(int mCellX,int mCellY,int xCount,int yCount) {
        return  ((xCount * yCount) - (yCount - mCellX)) - (yCount * mCellY);
    }

    public int getUpdatedNoOfRows(){
        // When b_2.f is set one row fewer is shown, e.g. 5 saved rows give 4; the same flag makes
        // mQsbLayout visible in onResume.
        return b_2.f ? mSteroidSettingPreferences.getNoOfRows() - 1 :mSteroidSettingPreferences.getNoOfRows();
    }

    /**
     * Must run after setContentView; the view fields used by onResume and setLayoutWidthHeight are
     * set here.
     */
    public void initBaseViews(){
        mLayoutMain = (RelativeLayout) findViewById(R.id.rl_main);
        mBlurImage = (ImageView) findViewById(R.id.img_blurr);


        mRecyclerViewHotSeat = (RecyclerView) findViewById(R.id.recyclerview_hotseat);
        mRecyclerViewWorkspace = (RecyclerView) findViewById(R.id.recyclerview_workspace);

        mLayoutHotSeat = (RelativeLayout) findViewById(R.id.rl_hotseat);
        mQsbLayout = (RelativeLayout) findViewById(R.id.mmx_qsb);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSteroidSettingPreferences = SteroidSettingPreferences.getInstance(this);
        mDeviceProfileExt = (DeviceProfileExt) ag.a(this).f().b(this);

        // A zero count means none was saved yet, so the profile's grid fills it in; later row and
        // column reads rely on a non-zero value.
        if (mSteroidSettingPreferences.getNoOfColumns() == 0) {
            mSteroidSettingPreferences.saveNoOfColumns(mDeviceProfileExt.inv.e);
        }

        if (mSteroidSettingPreferences.getNoOfRows() == 0) {
            mSteroidSettingPreferences.saveNoOfRows(mDeviceProfileExt.inv.d);
        }
        mSteroidSettingPreferences.commitChanges();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hotseat slots: a fixed 5 with the swipe-up drawer off, the home column count when the
        // hotseat matches home and columns are set, else the saved hotseat count. This must come
        // before getAllHomeScreenItems, which sizes the hotseat array with it.
        if(!mSteroidSettingPreferences.isAppDrawerSwipeUpEnable()){
            mNumOfHotSeatIcons = CustomizationConstants.NUM_HOTSEAT_WITH_ALL_APPS;
        }else if(mSteroidSettingPreferences.isHotSeatSameAsHome() && mSteroidSettingPreferences.getNoOfColumns() !=0){
            mNumOfHotSeatIcons = mSteroidSettingPreferences.getNoOfColumns();
        }else{
            mNumOfHotSeatIcons = mSteroidSettingPreferences.getActualHotseatNum();
        }
        if(b_2.f){
            mQsbLayout.setVisibility(View.VISIBLE);
        }else{
            mQsbLayout.setVisibility(View.GONE);
        }
        getAllHomeScreenItems();
        // With bn.a unset the blur always runs; with it set, the blur runs only once the storage
        // permission is granted.
        if(!bn.a){
            setBlurBackground();
        }else if(SteroidUtilities.isStoragePermissonGranted(this)){
            setBlurBackground();
        }
    }

    public void setLayoutWidthHeight() {

        /**
         * The preview height is a fixed fraction of the screen height and the
         * width is derived from the screen's aspect ratio, so the preview
         * layout keeps the same aspect ratio as the screen.
         */
                mLayoutMain.post(new Runnable() {
                    @Override
                    public void run() {
                        DisplayMetrics mMetrics = getResources().getDisplayMetrics();
                        int mDeviceHeight = mMetrics.heightPixels;
                        float mDeviceAspectRatio = ((float) mMetrics.widthPixels) / ((float) mDeviceHeight);
                        int mPreviewHeight = Math.round(mDeviceHeight * HEIGHT_RATIO);
                        // E.g. a 1080 x 1920 screen gives height round(1248.0) = 1248 and ratio
                        // 0.5625, so width round(702.0) = 702.
                        int mPreviewWidth = Math.round(mPreviewHeight * mDeviceAspectRatio);
                        // The cast requires mLayoutMain's layout params to be RelativeLayout
                        // params, as a RelativeLayout parent gives.
                        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mLayoutMain.getLayoutParams();
                        mParams.width = mPreviewWidth;
                        mParams.height = mPreviewHeight ;
                        mLayoutMain.setLayoutParams(mParams);
                    }
                });

    }

}
