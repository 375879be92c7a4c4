/*
 * Lists the device's launchable activities so the user can choose which apps to lock, and manages
 * a fingerprint on/off switch for the lock. onResume queries launcher activities and hands them to
 * LoadAppList, which builds AppLockModel entries off the main thread behind a spinner, then sorts
 * them by label and gives them to AppLockDataAdapter. The fingerprint switch is seeded in
 * initViews from AppLockPreferences and FingerPrintDetector, and onCheckedChanged writes later
 * toggles back to the same preferences. Going back posts a done event when at least one app is
 * locked, then returns to the launcher settings screen.
 */
package com.rallenex.customization.applock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.bn;
import com.rallenex.common.hidecrash.HideCrashUtils;
import com.rallenex.customization.LauncherSettingActivity;
import com.rallenex.customization.applock.fingerprint.FingerPrintDetector;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class AppListActivity extends Activity implements  CompoundButton.OnCheckedChangeListener{

	/**
	 * Category name put on the AppLockState event posted when leaving with locked apps;
	 * AppLockDataAdapter posts an event with the same name.
	 */
	public static  final String APP_LOCK_DONE_CLICKED = "doneButtonClicked";

	private CheckBox mFingerPrintSwitch;
	private TextView mFingerPrintSwitchTextView;
	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private AppLockPreferences mAppLockPref;
	private ProgressDialog mProgressDialog;
	private ImageView mImgBackArrow;
	private FingerPrintDetector mFingerPrintDetector;

	/**
	 * Dismissal is posted to the UI thread and skipped once the activity is finishing; the null
	 * check covers a load that finishes before the dialog was ever created.
	 */
	private void cancelProgressDialog() {
		if (!AppListActivity.this.isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Switch state has three outcomes: checked because it was already enabled, checked and
	 * persisted as enabled because a fingerprint is enrolled and the user never turned it off, or
	 * unchecked. These setChecked calls run before setListenersToViews attaches the listener, so
	 * they do not reach onCheckedChanged.
	 */
	private void initViews() {
		mImgBackArrow = (ImageView) findViewById(R.id.img_back_arrow);
		mFingerPrintSwitchTextView = (TextView) findViewById(R.id.fingerprint_switch_text_view);
		mFingerPrintSwitch = (CheckBox) findViewById(R.id.fingerprint_switch);

		// With bn.e false or no fingerprint hardware, the switch and its label are hidden and
		// never seeded.
		if(bn.e && mFingerPrintDetector.isHardwareDetected()) {
			if(mAppLockPref.getFingerPrintEnableStatus()) {
				resetFingerPrintSwitchTextView(R.string.disable, R.color.app_lock_enabled_fingerprint);
				mFingerPrintSwitch.setChecked(true);
			} else {
				// Auto-enable is blocked once the user has switched fingerprint off, because the
				// unchecked branch of onCheckedChanged records that choice.
				if(mFingerPrintDetector.isFingerPrintEnrolled() && !mAppLockPref.isFingerPrintDisabledManually()) {
					mAppLockPref.saveFingerPrintEnableStatus(true);
					mFingerPrintSwitch.setChecked(true);
					resetFingerPrintSwitchTextView(R.string.disable, R.color.app_lock_enabled_fingerprint);
				} else {
					resetFingerPrintSwitchTextView(R.string.enable, R.color.app_lock_disabled_fingerprint);
					mFingerPrintSwitch.setChecked(false);
				}
			}
		} else {
			mFingerPrintSwitchTextView.setVisibility(View.GONE);
			mFingerPrintSwitch.setVisibility(View.GONE);
		}
	}

	private void resetFingerPrintSwitchTextView(int stringId, int colorId) {
		mFingerPrintSwitchTextView.setText(stringId);
		mFingerPrintSwitchTextView.setTextColor(getResources().getColor(colorId));
	}

	private void setListenersToViews() {
		mImgBackArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		mFingerPrintSwitch.setOnCheckedChangeListener(this);
	}

	/**
	 * The dialog is created once and reused across loads; it cannot be cancelled, so it stays up
	 * until onPostExecute dismisses it, and the isShowing check avoids a second show when onResume
	 * runs again.
	 */
	private void showProgressDialog() {
		if (!AppListActivity.this.isFinishing()) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage(getResources().getString(R.string.applock_loading));
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
			}
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A fresh AppLockPreferences reads the current locked list, so the event reflects any
		// toggles made in the adapter.
		int size = new AppLockPreferences(this).getLockedAppList().size();
		if (size > 0) {
			AppLockState eventDone = new AppLockState(null, true);
			eventDone.setCategoryName(APP_LOCK_DONE_CLICKED);
			EventBus.getDefault().post(eventDone);
		}

		// NEW_TASK with CLEAR_TOP brings the settings activity forward and removes activities
		// above it; this one is then finished explicitly.
		Intent intent = new Intent(this, LauncherSettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HideCrashUtils.setClassAndConfig(getClass().getName());
		this.setContentView(R.layout.launcher_app_list_activity);
		// Order matters: initViews reads both the preferences and the detector, and listeners are
		// attached only after initViews has set the initial checked state.
		mAppLockPref = new AppLockPreferences(this);
		mFingerPrintDetector = new FingerPrintDetector(this, null);
		initViews();
		setListenersToViews();

		// A copy of the current configuration with its locale set to English is applied to this
		// activity's resources.
		Configuration configuration = new Configuration(getResources().getConfiguration());
		configuration.locale = Locale.ENGLISH;
		getResources().updateConfiguration(configuration,  getResources().getDisplayMetrics());

		mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the list is rebuilt each time the activity comes back to the
		// foreground.
		Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager pMgr = getPackageManager();

		// One ResolveInfo per launcher activity, so a package with two launcher activities
		// produces two entries.
		List<ResolveInfo> pkgAppsList = pMgr.queryIntentActivities(i, 0);

		new LoadAppList(pkgAppsList).execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		HideCrashUtils.updateClassAndConfig(getClass().getName());
	}

	/**
	 * onPreExecute shows the spinner on the UI thread, doInBackground builds the models on a
	 * worker thread, and onPostExecute sorts them and binds them to the RecyclerView.
	 */
	class LoadAppList extends AsyncTask<String, String, List<AppLockModel>> {

		List<ResolveInfo> pkgAppsList;
		PackageManager packageManager = AppListActivity.this.getPackageManager();

		LoadAppList(List<ResolveInfo> pkgAppsList) {
			this.pkgAppsList = pkgAppsList;
		}

		protected List<AppLockModel> doInBackground(String... names) {

			List<AppLockModel> mAppsList = new ArrayList<AppLockModel>();

			for (ResolveInfo ri : pkgAppsList) {
				// Loading labels can be slow, which is why this loop runs in doInBackground.
				String appName = ri.loadLabel(packageManager).toString();
				// Any package whose name contains the lowercase substring "launcher" is left out;
				// e.g. "com.example.launcher3" is skipped.
				if(!ri.activityInfo.packageName.contains("launcher")) {
					// Every model starts unselected; AppLockDataAdapter marks the ones stored as
					// locked.
					AppLockModel applock = new AppLockModel(ri.activityInfo.packageName, appName, false, ri.activityInfo.name);
					// contains uses AppLockModel.equals (package plus activity name, ignoring
					// case), so a repeated activity is dropped while two different activities of
					// one package are both kept.
					if (!mAppsList.contains(applock)) {
						mAppsList.add(applock);
					}
				}
			}
			return mAppsList;
		}


		@Override
		protected void onPostExecute(List<AppLockModel> result) {
			super.onPostExecute(result);
			cancelProgressDialog();
			if (result.size() > 0) {
				// Labels are compared in lowercase, so "alpha" sorts before "Beta" although a
				// plain compareTo would put "Beta" first.
				Collections.sort(result, new Comparator<AppLockModel>() {
					public int compare(AppLockModel v1, AppLockModel v2) {
						return v1.getAppName().toLowerCase().compareTo(v2.getAppName().toLowerCase());
					}
				});
			}
			// A new adapter is built on each load, replacing the previous one.
			mAdapter = new AppLockDataAdapter(AppListActivity.this, result);
			mRecyclerView.setAdapter(mAdapter);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}
	}

	/**
	 * Checking only takes effect when bn.e holds; without an enrolled fingerprint the switch is
	 * forced back off, and that setChecked(false) re-enters this method through the unchecked
	 * branch. Unchecking records a manual disable, so initViews stops auto-enabling, and cancels
	 * any running authentication.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isSwitchChecked) {
		if(compoundButton.getId() == R.id.fingerprint_switch) {
			if(isSwitchChecked) {
				if (bn.e) {
					if (mFingerPrintDetector.isFingerPrintEnrolled()) {
						mAppLockPref.saveFingerPrintEnableStatus(isSwitchChecked);
						resetFingerPrintSwitchTextView(R.string.disable,
								R.color.app_lock_enabled_fingerprint);
					} else {
						mAppLockPref.saveFingerPrintEnableStatus(!isSwitchChecked);
						mFingerPrintSwitch.setChecked(!isSwitchChecked);
						resetFingerPrintSwitchTextView(R.string.enable,
								R.color.app_lock_disabled_fingerprint);
					}
				}
			} else {
				mAppLockPref.saveFingerPrintDisabledManually(true);
				mAppLockPref.saveFingerPrintEnableStatus(isSwitchChecked);
				mFingerPrintDetector.cancelAuthentication();
				resetFingerPrintSwitchTextView(R.string.enable, R.color.app_lock_disabled_fingerprint);
			}
		}
	}
}
