/*
 * Extends the launcher workspace with two features: per-page scroll transition effects chosen from
 * a user preference, and the search bar view mQsb, whose layout, date text, click actions and
 * long-press popup are set up here. onScrollChanged reads the preferred effect on every scroll and
 * hands each page to changeScreenEffect. That method sets mScrollTransformsSet, so that later
 * reset passes (there or in setTransitionEffect) know page transforms must be undone. updateQSB is
 * the entry point for the search bar: position 0 leaves it untouched, 1 shows the older layout,
 * and any other value shows the second layout and fills in the date. After either of the last two
 * cases it attaches the listeners. The long-press popup is created lazily in mDropdown and reused
 * across calls.
 */
package com.rallenex.steroid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.launcher3.CellLayout;
import com.android.launcher3.Workspace;
import com.android.launcher3.bn;
import com.rallenex.common.CustomLog;
import com.rallenex.customization.QSBSettingActivity;
import com.rallenex.customization.TransitionEffect;
import com.steroid.launcher.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WorkspaceExt extends Workspace {
    private static final String GOOGLE_VOICE_SEARCH_CLASS_NAME = "com.google.android.googlequicksearchbox.VoiceSearchActivity";
    private static final String GOOGLE_VOICE_SEARCH_PACKAGE_NAME = "com.google.android.googlequicksearchbox";
    /**
     * Created on the first popup request and kept for the life of the view, so later requests
     * reuse the same window.
     */
    private PopupWindow mDropdown;
    /**
     * True once some page has had an effect transform applied; it tells reset code that pages need
     * restoring to identity.
     */
    public boolean mScrollTransformsSet;
    protected TransitionEffect mTransitionEffect;
    protected boolean mUseTransitionEffect;

    public WorkspaceExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Effects are enabled from construction; changeScreenEffect reads this flag before
        // applying any transform.
        this.mUseTransitionEffect = true;
    }

    public WorkspaceExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mUseTransitionEffect = true;
    }

    /**
     * Applies the effect named by str to one page, or clears leftover transforms when no effect
     * should run. The effect is set from the string when the choice changed (so the pages that this
     * pass already transformed are not reset), before the null check, so the check sees the newly
     * chosen effect.
     */
    private void changeScreenEffect(boolean centerPageBeingMoved, int screenCenter, View v, float translation, String str) {
        if (this.mTransitionEffect == null || !this.mTransitionEffect.getName().equals(str)) TransitionEffect.setFromString(this, str);
        if (this.mTransitionEffect == null || !this.mUseTransitionEffect || centerPageBeingMoved) {
            if (this.mScrollTransformsSet) {
                resetTransitionEffect(v);
                this.mScrollTransformsSet = false;
                return;
            }
            return;
        }
        // The page index arrives here as screenCenter, and the scroll progress from
        // onScrollChanged arrives as translation.
        this.mTransitionEffect.screenScrolled(v, screenCenter, translation);
        this.mScrollTransformsSet = true;
    }

    private void initiatePopupWindow(View popupAnchorView) {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
            View popUpView = inflater.inflate(R.layout.qsb_popup_layout, null);
            ((TextView) popUpView.findViewById(R.id.remove_qsb)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    WorkspaceExt.this.dismissPopupWindow();
                    WorkspaceExt.this.removeQSB();
                }
            });
            ((TextView) popUpView.findViewById(R.id.edit_qsb)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    WorkspaceExt.this.dismissPopupWindow();
                    Intent intent = new Intent(WorkspaceExt.this.mLauncher, QSBSettingActivity.class);
                    WorkspaceExt.this.mLauncher.startActivity(intent);
                }
            });
            // Zero for both specs is MeasureSpec.UNSPECIFIED, so the inflated view measures at its
            // natural size before it is shown.
            popUpView.measure(0, 0);
            // The window is built only around the first inflated view; on later calls the newly
            // inflated view and its listeners are discarded and the first view is shown again.
            if (this.mDropdown == null) {
                // The -2 values are WRAP_CONTENT for width and height; the final true makes the
                // window focusable.
                this.mDropdown = new PopupWindow(popUpView, -2, -2, true);
                this.mDropdown.setBackgroundDrawable(new BitmapDrawable());
                this.mDropdown.setFocusable(true);
                this.mDropdown.setTouchable(true);
                this.mDropdown.setOutsideTouchable(false);
            }
            // Gravity 0 places the popup by plain offsets: x is half the anchor's width and y is
            // 1.2 times its height. For example, an anchor 1000 wide and 200 high gives x 500 and
            // y 240.
            this.mDropdown.showAtLocation(popupAnchorView, 0, popupAnchorView.getWidth() / 2, (int) (((float) popupAnchorView.getHeight()) * 1.2f));
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
    }

    /**
     * Only ActivityNotFoundException is caught here; any other exception from startActivity
     * reaches the caller, which is what drives the calendar fallbacks below.
     */
    private void launchActivity(Intent intent) {
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
    }

    /**
     * The flag and the saved visibility are cleared even when screen 0 is absent, in which case no
     * item is removed.
     */
    private void removeQSB() {
        com.android.launcher3.d.b_2.f = false;
        this.mQsbSettingPreferences.saveQSBVisibility(false);
        CellLayout layout = getScreenWithId(0);
        if (layout != null) {
            // Treats the first child of screen 0's shortcut-and-widget container as the search bar
            // item; whatever sits at index 0 is what gets removed.
            removeWorkspaceItem(layout.getShortcutsAndWidgets().getChildAt(0));
        }
    }

    /**
     * Each lookup is optional, so the same code serves both search bar layouts; setOnClickListener
     * replaces any earlier listener, so repeated calls do not stack handlers.
     */
    private void setClickListeners() {
        if (this.mQsb != null) {
            ImageView googleSearch = (ImageView) this.mQsb.findViewById(R.id.google_search);
            if (googleSearch != null) {
                googleSearch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The text field, the second layout's icon and the plain search icon all
                        // send the same global-search action.
                        Intent intent = new Intent("android.search.action.GLOBAL_SEARCH");
                        WorkspaceExt.this.launchActivity(intent);
                    }
                });
            }
            ImageView googleSearchPixelQsb = (ImageView) this.mQsb.findViewById(R.id.pixel_google_search);
            if (googleSearchPixelQsb != null) {
                googleSearchPixelQsb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent("android.search.action.GLOBAL_SEARCH");
                        WorkspaceExt.this.launchActivity(intent);
                    }
                });
            }
            TextView googleBlankSearchTxt = (TextView) this.mQsb.findViewById(R.id.google_search_blank);
            if (googleBlankSearchTxt != null) {
                googleBlankSearchTxt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent("android.search.action.GLOBAL_SEARCH");
                        WorkspaceExt.this.launchActivity(intent);
                    }
                });
            }
            ImageView voiceSearch = (ImageView) this.mQsb.findViewById(R.id.voice_search);
            if (voiceSearch != null) {
                voiceSearch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Targets the voice search activity by explicit package and class name; if
                        // it is not installed, launchActivity logs ActivityNotFoundException.
                        intent.setClassName("com.google.android.googlequicksearchbox", GOOGLE_VOICE_SEARCH_CLASS_NAME);
                        WorkspaceExt.this.launchActivity(intent);
                    }
                });
            }
            LinearLayout clockAndDateLayout = (LinearLayout) this.mQsb.findViewById(R.id.date_time_layout);
            if (clockAndDateLayout != null) {
                clockAndDateLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Three targets are tried in order: the stock calendar package, the other
                        // calendar package, then a VIEW on the calendar time URI. A later step
                        // runs only when the previous step throws something launchActivity does
                        // not itself catch.
                        try {
                            Intent intent = WorkspaceExt.this.getContext().getPackageManager().getLaunchIntentForPackage("com.android.calendar");
                            WorkspaceExt.this.launchActivity(intent);
                        } catch (Exception e) {
                            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                            try {
                                Intent intentGoogleCal = WorkspaceExt.this.getContext().getPackageManager().getLaunchIntentForPackage("com.google.android.calendar");
                                WorkspaceExt.this.launchActivity(intentGoogleCal);
                            } catch (Exception eGoogle) {
                                CustomLog.exceptionLog("SteroidException: " + eGoogle.getClass().getName(), eGoogle);
                                try {
                                    Intent intentCal = new Intent("android.intent.action.VIEW");
                                    intentCal.setData(Uri.parse("content://com.android.calendar/time"));
                                    WorkspaceExt.this.launchActivity(intentCal);
                                } catch (Exception e1) {
                                    CustomLog.exceptionLog("SteroidException: " + e1.getClass().getName(), e1);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Every long press opens the popup anchored on the whole search bar, not on the pressed child.
     */
    private void setLongClickListeners() {
        if (this.mQsb != null) {
            ImageView googleSearch = (ImageView) this.mQsb.findViewById(R.id.google_search);
            if (googleSearch != null) {
                googleSearch.setOnLongClickListener(new View.OnLongClickListener() {
                    // Unlike the other children, the plain search icon opens the popup without
                    // checking the position preference.
                    public boolean onLongClick(View v) {
                        WorkspaceExt.this.initiatePopupWindow(WorkspaceExt.this.mQsb);
                        // Returning false leaves the long press unconsumed, so the framework may
                        // still deliver a click when the finger lifts.
                        return false;
                    }
                });
            }
            ImageView googleSearchPixelQsb = (ImageView) this.mQsb.findViewById(R.id.pixel_google_search);
            if (googleSearchPixelQsb != null) {
                googleSearchPixelQsb.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // The position check repeats the gate in setQSBListeners because it is
                        // read at press time, after the preference may have changed to 0.
                        if (WorkspaceExt.this.mQsbSettingPreferences.getQSBPosition() != 0) {
                            WorkspaceExt.this.initiatePopupWindow(WorkspaceExt.this.mQsb);
                        }
                        return false;
                    }
                });
            }
            TextView googleBlankSearchTxt = (TextView) this.mQsb.findViewById(R.id.google_search_blank);
            if (googleBlankSearchTxt != null) {
                googleBlankSearchTxt.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        if (WorkspaceExt.this.mQsbSettingPreferences.getQSBPosition() != 0) {
                            WorkspaceExt.this.initiatePopupWindow(WorkspaceExt.this.mQsb);
                        }
                        return false;
                    }
                });
            }
            ImageView voiceSearch = (ImageView) this.mQsb.findViewById(R.id.voice_search);
            if (voiceSearch != null) {
                voiceSearch.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        if (WorkspaceExt.this.mQsbSettingPreferences.getQSBPosition() != 0) {
                            WorkspaceExt.this.initiatePopupWindow(WorkspaceExt.this.mQsb);
                        }
                        return false;
                    }
                });
            }
            LinearLayout clockAndDateLayout = (LinearLayout) this.mQsb.findViewById(R.id.date_time_layout);
            if (clockAndDateLayout != null) {
                clockAndDateLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        if (WorkspaceExt.this.mQsbSettingPreferences.getQSBPosition() != 0) {
                            WorkspaceExt.this.initiatePopupWindow(WorkspaceExt.this.mQsb);
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    public void dismissPopupWindow() {
        if (this.mDropdown != null && this.mDropdown.isShowing()) {
            this.mDropdown.dismiss();
        }
    }

    public boolean isLayoutRtl() {
        return bn.a(getResources());
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The scroll position of the viewport's center line. For example, scrollX 1080 with a
        // viewport 1080 wide gives 1620.
        int pageScrolling = (getScrollX() + (getViewportWidth() / 2)) + 0;
        for (int index = 0; index < getChildCount(); index++) {
            View page = getPageAt(index);
            if (page != null) {
                float scrollProgress = getScrollProgress(pageScrolling, page, index);
                // The preference is fetched per page on every scroll event, so a changed setting
                // takes effect on the next scroll without a restart.
                SteroidSettingPreferences prefs = SteroidSettingPreferences.getInstance(this.mLauncher);
                // Preference values other than 0, 1 and 2 match no case, so the page gets neither
                // a transform nor a reset.
                switch (prefs.getHomeScreenTransitionEffect()) {
                    case 0:
                        changeScreenEffect(false, index, page, scrollProgress, "none");
                        break;
                    case 1:
                        changeScreenEffect(false, index, page, scrollProgress, "cube-out");
                        break;
                    case 2:
                        changeScreenEffect(false, index, page, scrollProgress, "stack");
                        break;
                }

            }
        }
    }

    /**
     * Restores every property an effect may change, with the pivot back at the center and the page
     * visible again, so the next effect starts from an untransformed page.
     */
    protected void resetTransitionEffect(View v) {
        v.setPivotX(((float) v.getMeasuredWidth()) * 0.5f);
        v.setPivotY(((float) v.getMeasuredHeight()) * 0.5f);
        v.setRotation(0.0f);
        v.setRotationX(0.0f);
        v.setRotationY(0.0f);
        v.setScaleX(1.0f);
        v.setScaleY(1.0f);
        v.setTranslationX(0.0f);
        v.setTranslationY(0.0f);
        v.setVisibility(View.VISIBLE);
        // Alpha is reset on the inner container and on the page itself, since setChildAlpha may
        // have faded only the inner container.
        setChildAlpha(v, 1.0f);
        v.setAlpha(1.0f);
    }

    /**
     * For a CellLayout the alpha goes to its shortcut-and-widget container rather than the cell
     * itself; any other view receives it directly.
     */
    public void setChildAlpha(View child, float alpha) {
        (child instanceof CellLayout ? ((CellLayout) child).getShortcutsAndWidgets() : child).setAlpha(alpha);
    }

    public void setCurrentMonthAndDate() {
        // Locale.US keeps the result in English whatever the device locale is: a two-digit day,
        // the full month name, a comma and a four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy", Locale.US);
        String currentDate = sdf.format(new Date());
        if (!(this.mQsb == null || this.mQsb.findViewById(R.id.date_of_month) == null)) {
            ((TextView) this.mQsb.findViewById(R.id.date_of_month)).setText(currentDate);
        }
    }

    public void setCurrentWeekDayAndYear() {
        // EEEE gives the full weekday name, which is then upper-cased, for example MONDAY.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
        String currentDate = sdf.format(new Date());
        if (!(this.mQsb == null || this.mQsb.findViewById(R.id.day_of_week) == null)) {
            ((TextView) this.mQsb.findViewById(R.id.day_of_week)).setText(currentDate.toUpperCase());
        }
    }

    /**
     * Shows the older layout and hides the second one; each child is looked up first, because
     * either layout may be missing from the inflated view.
     */
    public void setDefaultQSB() {
        if (this.mQsb != null) {
            this.mQsb.setVisibility(View.VISIBLE);
            if (!(this.mQsb.findViewById(R.id.pixel_mmx_qsb) == null)) {
                this.mQsb.findViewById(R.id.pixel_mmx_qsb).setVisibility(View.GONE);
            }
            if (!(this.mQsb.findViewById(R.id.mmx_old_qsb) == null)) {
                this.mQsb.findViewById(R.id.mmx_old_qsb).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirror of setDefaultQSB: hides the older layout and shows the second one.
     */
    public void setPixelQsb() {
        if (this.mQsb != null) {
            this.mQsb.setVisibility(View.VISIBLE);
            if (!(this.mQsb.findViewById(R.id.mmx_old_qsb) == null)) {
                this.mQsb.findViewById(R.id.mmx_old_qsb).setVisibility(View.GONE);
            }
            if (!(this.mQsb.findViewById(R.id.pixel_mmx_qsb) == null)) {
                this.mQsb.findViewById(R.id.pixel_mmx_qsb).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Position 0 means no listeners are attached at all.
     */
    public void setQSBListeners() {
        if (this.mQsbSettingPreferences.getQSBPosition() != 0) {
            setClickListeners();
            setLongClickListeners();
        }
    }

    /**
     * When transforms are active, resets every page before clearing the flag, so switching effects
     * never leaves pages half-transformed by the old effect.
     */
    public void setTransitionEffect(TransitionEffect effect) {
        this.mTransitionEffect = effect;
        if (this.mScrollTransformsSet) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getPageAt(i);
                if (v != null) {
                    resetTransitionEffect(v);
                }
            }
            this.mScrollTransformsSet = false;
        }
    }

    /**
     * The date texts are filled only at this call, so they show the date of the last update rather
     * than a live clock. Listeners are reattached on every call, replacing the earlier ones.
     */
    public void updateQSB() {
        if (this.mQsbSettingPreferences.getQSBPosition() != 0) {
            if (this.mQsbSettingPreferences.getQSBPosition() == 1) {
                setDefaultQSB();
            } else {
                setPixelQsb();
                setCurrentMonthAndDate();
                setCurrentWeekDayAndYear();
            }
            setQSBListeners();
        }
    }
}
