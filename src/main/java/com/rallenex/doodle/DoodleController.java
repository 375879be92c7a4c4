/*
 * Shows a time-limited doodle on the home screen: image overlays on the screen edges, plus a
 * hanging banner that slides down, flips between two images and slides back up. The calls must
 * come in this order: the constructor, then initialize (registers the local broadcast receiver),
 * then attachToView (wraps the given view and binds every image view), and finally destroy. All
 * state lives in SharedPreferences and is written through one shared editor. A DOODLESUCCESS
 * broadcast saves the doodle's dates and settings, and checkStartDate then either schedules the
 * start job or shows the doodle at once. showDoodle schedules the expiry job, whose broadcast
 * deletes the files and resets the flags.
 */
package com.rallenex.doodle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.launcher3.bn;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.rallenex.common.AppModule;
import com.rallenex.common.fcm.FcmNotificationUtil;
import com.steroid.launcher.R;

import java.util.Date;
import java.util.regex.Matcher;

public class DoodleController
{

    /**
     * Created once from preferences. Edits staged through it by any method stay pending until some
     * later apply() on this same editor, which is how initialize commits edits that are chained
     * without apply.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private Context context;
    /**
     * These stay null until attachToView assigns them all together. clearImages and hideView check
     * for null, but loadDoodleImages and the hanging-banner methods expect attachToView to have
     * run already.
     */
    private ImageView leftImage, rightImage, bottomLeftImage, bottomRightImage, settingsButton, hangingImage1, hangingImage2;
    private RelativeLayout doodleLayout;
    private ViewFlipper hangingFlipper;
    /**
     * Kept so that expiry and dismissSettingsDialog can close the dialog. It is replaced each time
     * the settings button opens a new one.
     */
    private DialogPlus settingsDialog;

    private LinearLayout hangingContainer;
    /**
     * Receives the five actions listed in registerReceiver through LocalBroadcastManager.
     * DoodleExpiryScheduler sends DOODLEEXPIRY and DoodleStartScheduler sends DOODLESTART.
     */
    private BroadcastReceiver doodleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equals("DOODLEEXPIRY"))
            {
                // Files are deleted and images cleared before the flags are reset, so a later
                // attachToView finds is_doodle_start false and hides the layout.
                deleteDoodle();

                editor.putBoolean("is_doodle_expiry", false)
                    .putString("hanging_time", "")                      //  Clear hanging timeout
                    .putBoolean("is_doodle_hide", true)                 //  make doodle hidden
                    .putString("doodle_description", "")                //  Clear up description
                    .putBoolean("is_doodle_start", false)               //  If expired than doodle has not started
                    .apply();

                if( settingsDialog != null && settingsDialog.isShowing() )
                    settingsDialog.dismiss();

                // Cancels the start, expiry and hanging delay jobs so that none of them fires
                // after the doodle is gone.
                DoodleUtils.cancelJobs(DoodleController.this.context);
            }

            else if (action.equals("DOODLESTART"))
            {
                showDoodle();
            }

            else if (action.equals("DOODLESUCCESS")) {

                // A broadcast with no extras carries no doodle data, so it is ignored instead of
                // writing nulls and zeros into preferences.
                if( intent.getExtras() != null )
                {
                    saveDoodleInfo(intent);
                }
            }

            else if (action.equals("DOODLEDOWNLOADFAIL"))
            {
                showDownloadFailed();
            }

            else if (action.equals("DOODLESAVEDFAIL"))
            {
                showSaveFailed();
            }
        }
    };

    /**
     * The context must be an Activity, because showHangingDoodle passes it to
     * DoodleUtils.randomHorizontalOffset, which casts it.
     */
    public DoodleController(Context context, SharedPreferences prefs)
    {
        this.context = context;
        preferences = prefs;
        editor = preferences.edit();

    }

    /**
     * Handles every click that DialogPlus reports for the settings dialog. It first refreshes the
     * description text, then switches on the clicked view's id to toggle the info and hide panels,
     * end the doodle, or close the dialog. Any other id only refreshes the description.
     */
    private void bindSettingsClicks(DialogPlus view, View v, Activity activity)
    {

        // Layout containing doodle info
        final View infoLayout = view.findViewById(R.id.doodle_info_view);

        // Rectangular button to open info layout
        final View infoButton = view.findViewById(R.id.doodle_setting_info);

        // Layout containing doodle hide info
        final View hideLayout = view.findViewById(R.id.doodle_hide_view);

        // Rectangular button to open hide layout
        final View hideButton = view.findViewById(R.id.doodle_setting_hide);

        // Rectangular button to cancel the dialog
         view.findViewById(R.id.doodle_setting_cancel);

        final TextView hideTextView = (TextView) view.findViewById(R.id.doodle_hide_textview);
        final TextView infoTextView = (TextView) view.findViewById(R.id.doodle_info_textview);
        final TextView descriptionView = (TextView) view.findViewById(R.id.doodle_info_desc);

        // An empty description leaves whatever text the layout already shows.
        final String description = preferences.getString("doodle_description", "");

        if( !description.isEmpty() )
        {
            final Matcher matcher = DoodleUtils.findUrlMatcher(description);

            if( matcher.find() )
            {
                SpannableString string = new SpannableString(description);

                ClickableSpan span = new ClickableSpan()
                {
                    @Override
                    public void onClick(View widget)
                    {
                        // The span keeps the matcher, so its start and end still mark the first
                        // match when the user taps later.
                        openUrl(description.substring(matcher.start(), matcher.end()));
                        AppModule.getInstance().getAnalyticsMonitor().trackEvent("Launcher","Doodle", "doodle_clicked_from_info", context.getApplicationContext().getPackageName(), 0L);

                        int compId = DoodleController.this.preferences.getInt("doodle_cmpid",0);

                        // Reports the tap with the stored doodle_cmpid, or 0 when none is stored.
                        // This is the same code a tap on the hanging banner reports.
                        FcmNotificationUtil.storeFcmFeedBack(context.getApplicationContext(), "21", compId + "", "", "EVT", "Steroid");
                    }
                };

                string.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                descriptionView.setText(string);
                // Without LinkMovementMethod the ClickableSpan never receives taps; the text would
                // render, but clicks would do nothing.
                descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
                descriptionView.setHighlightColor(context.getResources().getColor(R.color.seek_indicator_solid_color));

            }

            else
            {
                descriptionView.setText(description);
            }
        }

        switch (v.getId())
        {
            // Opens the info panel and styles its button as selected, and resets the hide button
            // and panel, so at most one panel is open at a time.
            case R.id.doodle_setting_info:

                infoLayout.setVisibility(View.VISIBLE);
                infoButton.setBackgroundResource(R.drawable.doodle_info_bg);

                hideButton.setBackgroundResource(R.drawable.doodle_setting_bg);
                hideLayout.setVisibility(View.GONE);

                infoTextView.setTextColor(context.getResources().getColor(R.color.doodle_info_color));
                hideTextView.setTextColor(context.getResources().getColor(android.R.color.black));

                break;

            case R.id.doodle_setting_hide:

                hideLayout.setVisibility(View.VISIBLE);
                hideButton.setBackgroundResource(R.drawable.doodle_hide_bg);

                infoLayout.setVisibility(View.GONE);
                infoButton.setBackgroundResource(R.drawable.doodle_setting_bg);

                hideTextView.setTextColor(context.getResources().getColor(R.color.doodle_hide_color));
                infoTextView.setTextColor(context.getResources().getColor(android.R.color.black));

                break;

            // Closing info resets only the info button's look; the hide button keeps the
            // background it had.
            case R.id.doodle_info_close_button:

                infoLayout.setVisibility(View.GONE);
                hideLayout.setVisibility(View.GONE);
                infoButton.setBackgroundResource(R.drawable.doodle_setting_bg);

                infoTextView.setTextColor(context.getResources().getColor(android.R.color.black));

                break;

            // Ends the doodle for good: files are deleted and jobs cancelled. hideDoodle, by
            // contrast, only hides the layout and can be undone by showDoodleView.
            case R.id.doodle_hide_button:

                deleteDoodle();

                editor.putBoolean("is_doodle_expiry", false)
                        .putString("hanging_time", "")
                        .putBoolean("is_doodle_hide", true)
                        .putBoolean("is_doodle_start", false)
                        .putString("doodle_description", "")
                        .apply();


                DoodleUtils.cancelJobs(context);

                view.dismiss();

                break;

            case R.id.doodle_hide_close_button:

                infoLayout.setVisibility(View.GONE);
                hideLayout.setVisibility(View.GONE);
                hideButton.setBackgroundResource(R.drawable.doodle_setting_bg);

                hideTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                break;

            case R.id.doodle_setting_cancel:

                view.dismiss();
                makeStatusBarTransparent(activity);

                break;
        }
    }

    /**
     * Starts whatever activity handles ACTION_VIEW for the URL. When no app can handle it, the tap
     * has no effect.
     */
    private void openUrl(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // No app can open this link, so the tap is ignored.
        }
    }

    /**
     * Turns the status bar black while the dialog is open, but only when bn.g is set.
     * makeStatusBarTransparent resets it on dismiss.
     */
    private void applyStatusBarColor(Activity activity)
    {
        if(bn.g)
        {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
    }



    /**
     * Builds a non-cancelable DialogPlus anchored to the top of the screen. Every click inside it
     * is routed to bindSettingsClicks, and every dismissal restores a transparent status bar.
     */
    private void showSettingsDialog(final Activity activity)
    {
         settingsDialog = DialogPlus.newDialog(context).setContentHolder(new ViewHolder(R.layout.doodle_settings_dialog))
                .setGravity(Gravity.TOP).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final DialogPlus dialog, View view) {
                        bindSettingsClicks(dialog, view, activity);
                    }
                }).setCancelable(false).setOnDismissListener(new OnDismissListener() {
                     @Override
                     public void onDismiss(DialogPlus v) {
                         makeStatusBarTransparent(activity);
                     }
                }).create();

         settingsDialog.show();
    }

    /**
     * Below API 21 the window has no status bar colour setter, so nothing changes.
     */
    private void makeStatusBarTransparent(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = activity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Copies the broadcast extras into preferences before checkStartDate reads doodle_start_date
     * back. A missing integer extra is stored as "0", which its readers treat as a default: 5 s
     * for hanging_time and 30 min for hanging_interval.
     */
    private void saveDoodleInfo(Intent intent)
    {

        editor.putString("doodle_start_date", intent.getStringExtra("startdate"))
                .putString("doodle_expiry_date", intent.getStringExtra("expirydate"))
                .putString("hanging_time", String.valueOf(intent.getIntExtra("hangingtimeout", 0)))
                .putString("hanging_link", intent.getStringExtra("hanginglink"))
                .putString("doodle_description", intent.getStringExtra("description"))
                .putString("hanging_interval", String.valueOf(intent.getIntExtra("hanginginterval", 0)))
                .apply();


        // apply() updates the in-memory preferences at once, so checkStartDate sees the new start
        // date even before the disk write finishes.
        checkStartDate();
    }

    private void registerReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DOODLEEXPIRY");
        filter.addAction("DOODLESTART");
        filter.addAction("DOODLESUCCESS");
        filter.addAction("DOODLEDOWNLOADFAIL");
        filter.addAction("DOODLESAVEDFAIL");

        // LocalBroadcastManager delivers on the main thread, so the receiver can change views
        // directly.
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(doodleReceiver, filter);
    }

    private void unregisterReceiver()
    {
        if( doodleReceiver != null )
            android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(doodleReceiver);
    }

    private void showDownloadFailed()
    {
        Toast.makeText(context, R.string.doodle_download_failed,Toast.LENGTH_SHORT).show();
    }

    private void showSaveFailed()
    {
        Toast.makeText(context, R.string.doodle_saved_failed,Toast.LENGTH_SHORT).show();
    }

    /**
     * A future start date schedules the start job for that moment; for example, a start 2 h ahead
     * gives a 2 h delay. A date now or in the past shows the doodle at once. An empty or
     * unparsable date does nothing.
     */
    private void checkStartDate()
    {
        String dateString = preferences.getString("doodle_start_date", "");

        Date startDate = DoodleUtils.parseDate(dateString);

        Date currentDate = new Date();

        if( startDate != null )
        {
            if(startDate.compareTo(currentDate) > 0)
            {
                DoodleUtils.scheduleStart(context, dateString);
            }

            else if(startDate.compareTo(currentDate) <= 0)
            {
                showDoodle();
            }
        }

    }

    /**
     * Loads the edge images, starts the banner, marks the doodle as started and visible, and then
     * schedules the expiry job from the stored expiry date. It is reached directly from
     * checkStartDate and from the DOODLESTART broadcast.
     */
    private void showDoodle()
    {
        loadDoodleImages();
        showHangingDoodle();

        editor.putBoolean("is_doodle_hide", false)
                .putBoolean("is_doodle_start", true).apply();

        String expiryDateString = preferences.getString("doodle_expiry_date","");
        DoodleUtils.scheduleExpiry(context, expiryDateString);

        AppModule.getInstance().getAnalyticsMonitor().trackEvent("Launcher","Doodle","doodle_shown", context.getApplicationContext().getPackageName(),0L);

        int compId = preferences.getInt("doodle_cmpid",0);

        // Reports the show with the stored doodle_cmpid, or 0. Taps report "21" instead.
        FcmNotificationUtil.storeFcmFeedBack(context.getApplicationContext(), "20", compId + "", "", "EVT", "Steroid");
    }

    /**
     * The two side images are required: if either file is missing or cannot be decoded, nothing is
     * shown. The bottom pair is optional and is set only when both of its images decode.
     */
    private void loadDoodleImages()
    {
        Bitmap bitmap1 = DoodleUtils.loadBitmap(context, "ldoodleimage.png");
        Bitmap bitmap2 = DoodleUtils.loadBitmap(context, "rdoodleimage.png");

        Bitmap bitmap3 = DoodleUtils.loadBitmap(context, "bldoodleimage.png");
        Bitmap bitmap4 = DoodleUtils.loadBitmap(context, "brdoodleimage.png");

        if (bitmap1 != null && bitmap2 != null)
        {
            leftImage.setImageBitmap(bitmap1);
            rightImage.setImageBitmap(bitmap2);

            if( bitmap3 != null && bitmap4 != null )
            {
                bottomLeftImage.setImageBitmap(bitmap3);
                bottomRightImage.setImageBitmap(bitmap4);
            }


            // Only a GONE layout is switched on; an INVISIBLE one stays as it is.
            if( doodleLayout != null && doodleLayout.getVisibility() == View.GONE )
                doodleLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs one of two animations on the banner container. doodle_slide_down makes the container
     * visible first and starts flipping once it ends. Any other animation first clears the
     * flipper's animation, and only doodle_slide_up hides the container once it ends.
     */
    private void startSlideAnimation(final int startAnimation)
    {


        if( startAnimation == R.anim.doodle_slide_down )
        {
            hangingContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            hangingFlipper.clearAnimation();
        }

        Animation animation = AnimationUtils.loadAnimation(context, startAnimation);

        hangingContainer.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if( startAnimation == R.anim.doodle_slide_down )
                {
                    // Flipping and the slide-up timer start only after the slide-down finishes, so
                    // the hanging time counts from the end of the animation.
                    startFlipping();
                }
                else if( startAnimation == R.anim.doodle_slide_up )
                {
                    hangingContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });


    }

    /**
     * Reads hanging_time in seconds; zero or unparsable text falls back to 5 s. For example, "12"
     * gives 12000 ms, after which the banner slides up. Posting on the flipper runs the runnable
     * on the UI thread.
     */
    private void scheduleHangingFlip()
    {
        String configTimeString = preferences.getString("hanging_time", "");

        int seconds = DoodleUtils.parseIntOrZero(configTimeString);
        long millis = 5000;

        if( seconds != 0 )          // here set time out default as 5 seconds
        {
            // The long literal keeps the product from overflowing int for large second counts.
            millis = seconds * 1000L;
        }

        hangingFlipper.postDelayed((new Runnable() {
            @Override
            public void run()
            {
                startSlideAnimation(R.anim.doodle_slide_up);
            }
        }), millis);
    }

    /**
     * Sets the slide directions for each flip, starts automatic flipping between the two images,
     * and then arms the timer that slides the banner away.
     */
    private void startFlipping()
     {
        hangingFlipper.setInAnimation(context, R.anim.in_to_left);
        hangingFlipper.setOutAnimation(context, R.anim.out_to_right);
         hangingFlipper.startFlipping();

         scheduleHangingFlip();
     }

    /**
     * Gives the banner a new random left margin, in pixels, each time it is shown; the range is
     * computed in DoodleUtils.randomHorizontalOffset.
     */
    private void layoutHangingContainer()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int randomOffset = DoodleUtils.randomHorizontalOffset(context);

        params.leftMargin = randomOffset;

        hangingContainer.setLayoutParams(params);
    }

    /**
     * Reuses the banner images if either view already holds a drawable. Otherwise it loads both
     * files and shows nothing unless both decode. Once shown, the banner slides down, gets its tap
     * handler, and schedules the hanging delay job, whose flag showHangingIfPending reads later.
     */
    private void showHangingDoodle()
    {
        layoutHangingContainer();

        Bitmap image1 = null;
        Bitmap image2 = null;

        boolean imageAvailable = false;

        if( hangingImage1.getDrawable() == null && hangingImage2.getDrawable() == null )
        {
            image1 = DoodleUtils.loadBitmap(context, "hangingdoodleimage1.png");
            image2 = DoodleUtils.loadBitmap(context, "hangingdoodleimage2.png");

            if( image1 != null && image2 != null )
            {
                hangingImage1.setImageBitmap(image1);
                hangingImage2.setImageBitmap(image2);
                imageAvailable = true;
            }

        }

        else
        {
            imageAvailable = true;
        }


        if( imageAvailable )
        {
            startSlideAnimation(R.anim.doodle_slide_down);

            // The listener is set again each time the banner shows, replacing the previous one.
            hangingFlipper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The link is read at tap time, so a newly saved link is used without
                    // rebinding.
                    openUrl(preferences.getString("hanging_link", ""));

                    AppModule.getInstance().getAnalyticsMonitor().trackEvent("Launcher","Doodle", "doodle_clicked_from_cling", context.getApplicationContext().getPackageName(), 0L);

                    int compId = DoodleController.this.preferences.getInt("doodle_cmpid",0);

                    FcmNotificationUtil.storeFcmFeedBack(context.getApplicationContext(), "21", compId + "", "", "EVT", "Steroid");

                }
            });

            String time = preferences.getString("hanging_interval","");
           // An empty or zero hanging_interval falls back to 30 minutes.
           DoodleUtils.scheduleHangingDelay(context, time);
        }

    }

    /**
     * attachToView assigns every view field together, so checking leftImage covers the rest.
     */
    private void clearImages()
    {
        if( leftImage == null ) return;     //  not attached to the home screen yet

        leftImage.setImageDrawable(null);
        rightImage.setImageDrawable(null);

        bottomRightImage.setImageDrawable(null);
        bottomLeftImage.setImageDrawable(null);

        hangingImage1.setImageDrawable(null);
        hangingImage2.setImageDrawable(null);
    }

    /**
     * Hides the layout, deletes the files in both Temp and Doodle, and removes the images from the
     * views. Callers reset the preference flags themselves.
     */
    private void deleteDoodle()
    {
        hideView();

        //  Clear Temp folder if any temp files present
        DoodleUtils.clearDirectory(context, DoodleUtils.TEMP_DIRECTORY_NAME);

        //  Clear off the Doodle Directory
        DoodleUtils.clearDirectory(context, DoodleUtils.DOODLE_DIRECTORY_NAME);

        //  Clear Up images off the layout
        clearImages();

        AppModule.getInstance().getAnalyticsMonitor().trackEvent("Launcher", "Doodle", "doodle_deleted", context.getApplicationContext().getPackageName(),  0L);
    }


    /**
     * At start-up, handles an expiry that fired while no receiver was registered:
     * DoodleExpiryScheduler stores is_doodle_expiry before broadcasting, so the flag is seen here.
     * This runs before attachToView, which works because hideView and clearImages accept null
     * views. The edits chained without apply are committed by the apply at the end, since both use
     * the same editor, and is_doodle_hide becomes the opposite of is_doodle_start.
     */
    public void initialize()
    {
        registerReceiver();

        if( preferences.getBoolean("is_doodle_expiry", false) )
        {
            deleteDoodle();

            editor.putBoolean("is_doodle_expiry", false)
                    .putString("hanging_time", "")
                    .putBoolean("is_doodle_start", false);

            if( settingsDialog != null && settingsDialog.isShowing() )
                settingsDialog.dismiss();

            DoodleUtils.cancelJobs(context);
        }

        editor.putBoolean("is_doodle_hide", ! preferences.getBoolean("is_doodle_start", false)).apply();
    }


    /**
     * Puts the doodle overlay on top of an existing view. The old view moves into a new full-size
     * FrameLayout, with the inflated doodle layout added after it so it draws above. The frame is
     * inserted at index 0, so the old view ends up first in the parent wherever it was before.
     */
    public void attachToView(final Activity activity, View oldView, ViewGroup parent)
    {
        // A view can have only one parent, so the old view must leave the parent before rootLayout
        // can add it.
        parent.removeView(oldView);

        FrameLayout rootLayout = new FrameLayout(activity);
                    rootLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Inflated without a parent, so the layout params on the XML root are not applied.
        View childLayout = LayoutInflater.from(activity).inflate(R.layout.doodle_layout, null, false);

        rootLayout.addView(oldView);
        rootLayout.addView(childLayout);

        parent.addView(rootLayout, 0);

        leftImage = (ImageView) childLayout.findViewById(R.id.doodle_left_vr);
        rightImage = (ImageView) childLayout.findViewById(R.id.doodle_right_vr);
        bottomLeftImage = (ImageView) childLayout.findViewById(R.id.doodle_bottom_left);
        bottomRightImage = (ImageView) childLayout.findViewById(R.id.doodle_bottom_right);
        doodleLayout = (RelativeLayout) childLayout.findViewById(R.id.doodle_layout_parent);
        hangingContainer = (LinearLayout) childLayout.findViewById(R.id.hanging_doodle_container);
        settingsButton = (ImageView) childLayout.findViewById(R.id.doodle_settings);
        hangingFlipper = (ViewFlipper) childLayout.findViewById(R.id.hanging_doodle_img_viewflipper);
        hangingImage1 = (ImageView) childLayout.findViewById(R.id.hanging_doodle_img1);
        hangingImage2 = (ImageView) childLayout.findViewById(R.id.hanging_doodle_img2);

        // Only a started doodle gets its edge images here. The banner is not started; that is left
        // to showDoodle and showHangingIfPending.
        if( preferences.getBoolean("is_doodle_start", false) )
        {
            loadDoodleImages();
        }

        else
        {
            hideView();
        }

        // Opens the dialog and then darkens the status bar while it is shown.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsDialog(activity);
                applyStatusBarColor(activity);
            }
        });
    }

    /**
     * Shows the banner again once the hanging delay job has set is_hanging_internal, but only
     * while the doodle is started. Because showHangingDoodle reschedules that job, the banner
     * comes back every interval.
     */
    public void showHangingIfPending()
    {
        if( preferences.getBoolean("is_doodle_start", false) &&
                preferences.getBoolean("is_hanging_internal", false))
        {
            showHangingDoodle();
            //  Reset the flag so the hanging delay job can set it again
            editor.putBoolean("is_hanging_internal", false).apply();
        }

    }

    /**
     * Hides the doodle only for now: files, jobs and is_doodle_start are kept, so showDoodleView
     * can bring it back.
     */
    public void hideDoodle()
    {
        hideView();

        editor.putBoolean("is_doodle_hide", true).apply();
    }

    /**
     * Does nothing before attachToView, or when no doodle has started.
     */
    public void showDoodleView()
    {
        if( doodleLayout != null && preferences.getBoolean("is_doodle_start", false))
        {
            editor.putBoolean("is_doodle_hide", false).apply();

            doodleLayout.setVisibility(View.VISIBLE);
        }
    }

    public void dismissSettingsDialog()
    {
        // Does nothing when no dialog exists or it is already closed.
        if( settingsDialog != null && settingsDialog.isShowing() )
        {
            settingsDialog.dismiss();
        }
    }
    public void hideView()
    {
        // The null check lets initialize reach this through deleteDoodle before attachToView has
        // run.
        if( doodleLayout != null )
        {
            if( doodleLayout.getVisibility() == View.VISIBLE )
                doodleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * After this, job broadcasts are missed. The expiry flag stored by DoodleExpiryScheduler is
     * still handled by the next initialize.
     */
    public void destroy()
    {
        unregisterReceiver();
    }

}
