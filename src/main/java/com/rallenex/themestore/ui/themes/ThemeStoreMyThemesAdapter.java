/*
 * RecyclerView adapter listing ThemeInfo entries as cards and marking the entry whose package
 * matches the theme engine's current theme with a tick. The current package and the
 * hide-download-count preference are read once in the constructor, so later changes show only in a
 * new adapter. The adapter also acts as its holders' card listener. A card click forwards the
 * theme's package, details and position to the ThemesBottomNavItemClickListener and records a
 * viewed event with analytics, with the real-time notification utility and with the theme engine.
 * Image load callbacks are ignored.
 */
package com.rallenex.themestore.ui.themes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallenex.common.AppModule;
import com.rallenex.common.fcm.FcmNotificationUtil;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.service.model.ThemeDetailContent;
import com.rallenex.themestore.service.model.ThemeInfo;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewHolder;
import com.rallenex.themestore.ui.themes.listener.ThemesBottomNavItemClickListener;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * My Themes Adapter.
 */
public class ThemeStoreMyThemesAdapter extends RecyclerView.Adapter<ThemeStoreBaseViewHolder>
        implements ThemeStoreBaseViewHolder.ViewHolderCardListener {

    /**
     * The initial empty list is replaced by the constructor argument, which is assigned by
     * reference, so the caller's list and this adapter share the same entries.
     */
    private List<ThemeInfo> mMyThemesList = new ArrayList<>();
    private Context mContext;
    private ThemeStorePreferences mThemeStorePreferences;
    private boolean mHideDownloadCount;
    private String mCurrentThemePackage;
    private ThemesBottomNavItemClickListener mThemeDetail;

    /**
     * Public Constructor.
     *
     * @param context      context.
     * @param themesList   theme list.
     * @param mThemeDetail listener for theme item clicks.
     */
    public ThemeStoreMyThemesAdapter(Context context, final List<ThemeInfo> themesList,
                                     final ThemesBottomNavItemClickListener mThemeDetail) {
        mContext = context;
        mThemeStorePreferences = ThemeStorePreferences.getInstance(mContext);
        mMyThemesList = themesList;
        // Read once here and passed to every bind.
        mHideDownloadCount = mThemeStorePreferences.isHideDownloadCount();
        // The current theme and its package must be non-null, since onBindViewHolder calls
        // equalsIgnoreCase on the stored package.
        mCurrentThemePackage = ThemeStoreModule.getInstance().getThemeEngine().getCurrentTheme()
                .getPackage();
        this.mThemeDetail = mThemeDetail;
    }

    @Override
    public void onImageLoaded(int position) {

    }

    @Override
    public void onImageLoadingFailed(int position) {

    }

    @Override
    public int getItemCount() {
        return mMyThemesList.size();
    }

    @Override
    public void onBindViewHolder(final ThemeStoreBaseViewHolder themeViewHolder, final int i) {

        // onCreateViewHolder always creates this type, so the check only guards against other
        // holder types.
        if (themeViewHolder instanceof ThemeStoreMyThemesViewHolder) {
            if (mMyThemesList == null || mMyThemesList.size() == 0) {
                return;
            }
            ThemeInfo themeInfo = mMyThemesList.get(i);
            // A null entry shows the placeholder image instead of theme data.
            if (themeInfo == null) {
                ((ThemeStoreMyThemesViewHolder) themeViewHolder).showDefaultView(mContext);
            } else {
                ThemeDetailContent themeDetailContent = themeInfo.getThemeDetailContent();
                // Entries without detail content are left unbound, so a recycled holder keeps its
                // previous contents.
                if (themeDetailContent != null) {
                    ((ThemeStoreMyThemesViewHolder) themeViewHolder).bindView
                            (themeInfo, mHideDownloadCount);
                    // Visibility is set in both branches because a recycled holder may still show
                    // the tick from an earlier item.
                    if (themeInfo.getPackage() != null && mCurrentThemePackage.equalsIgnoreCase
                            (themeInfo.getPackage())) {
                        ((ThemeStoreMyThemesViewHolder) themeViewHolder)
                                .mThemeTickMarkLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((ThemeStoreMyThemesViewHolder) themeViewHolder)
                                .mThemeTickMarkLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onCardClicked(final int position) {
        // A null entry or one without detail content makes the click do nothing.
        ThemeInfo themes = mMyThemesList.get(position);

        if (themes != null) {
            ThemeDetailContent themeDetailContent = themes.getThemeDetailContent();
            if (themeDetailContent != null) {
                mThemeDetail.onMyThemeItemClicked(themeDetailContent.getThemePackageName(),
                        themeDetailContent, position);
                // The analytics event carries the theme title as its label and 0 as its value.
                AppModule.getInstance().getAnalyticsMonitor().trackEvent("Themes",
                        "Themes",
                        "Viewed", themeDetailContent.getTitle(),
                        0L);

                // The numeric id is turned into a string by concatenation with an empty string.
                FcmNotificationUtil.sendRealTimeEvent(mContext,
                        "" + themeDetailContent.getId(), "V", "STR");

                ThemeStoreModule.getInstance().getThemeEngine().trackEvent(themeDetailContent
                        .getId(), "VIEWED");
            }
        }
    }

    @Override
    public ThemeStoreBaseViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {

        // With a null parent, the layout_ attributes on item_mytheme's root are not applied when
        // inflating.
        final View v =

                LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_mytheme, null);
        return new ThemeStoreMyThemesViewHolder(v, this);
    }
}
