/*
 * Model for one card in the theme store grid. Gson fills it from JSON, with the "sticky" key
 * mapped to mIsSticky. LayoutDeserializer then sets its item type, span, height and gravity from
 * the row the card came from. Loading and error flags hold runtime state. A category id and
 * relative index of -1 mean that no value was assigned.
 */
package com.rallenex.themestore.model;

import com.google.gson.annotations.SerializedName;
import com.steroid.launcher.R;

public class ThemeStoreBaseCard {

    private int mRelativeIndex = -1;
    private int mCategoryId = -1;
    /**
     * Starts as a drawable resource id and has no setter here; only the copy constructor changes
     * it.
     */
    private int mPhotoId = R.drawable.video_music_bg;
    private boolean mErrorOccured = false;
    private boolean mHideDownloadCount;
    @SerializedName("sticky")
    private boolean mIsSticky;
    private int mSpanX;
    private int mGravity;
    /**
     * Kept as the row's raw "height" string, not parsed into a number.
     */
    private String mSpanY;

    private boolean mLoadingCompleted = false;

    /**
     * Copies type, photo, sticky, spans, gravity and the download-count flag. Relative index,
     * error and loading flags are not copied, so the copy starts with -1, false and false from the
     * field initializers.
     */
    public ThemeStoreBaseCard(ThemeStoreBaseCard themeStoreBaseCard) {
        this.mCategoryId = themeStoreBaseCard.mCategoryId;
        this.mPhotoId = themeStoreBaseCard.mPhotoId;
        this.mIsSticky = themeStoreBaseCard.mIsSticky;
        this.mSpanX = themeStoreBaseCard.mSpanX;
        this.mSpanY = themeStoreBaseCard.mSpanY;
        this.mGravity = themeStoreBaseCard.getGravity();
        this.mHideDownloadCount = themeStoreBaseCard.isHideDownloadCount();
    }

    public boolean getErrorOccured() {
        return mErrorOccured;
    }

    public int getGravity() {
        return mGravity;
    }

    public int getItemType() {
        return mCategoryId;
    }

    public int getPhoto() {
        return mPhotoId;
    }

    public int getRelativeIndex() {
        return mRelativeIndex;
    }

    public int getSpanX() {
        return mSpanX;
    }

    public String getSpanY() {
        return mSpanY;
    }

    public boolean isHideDownloadCount() {
        return mHideDownloadCount;
    }

    public boolean isLoadingCompleted() {
        return mLoadingCompleted;
    }

    public boolean isSticky() {
        return mIsSticky;
    }

    public void setErrorOccured(boolean mErrorOccured) {
        this.mErrorOccured = mErrorOccured;
    }

    public void setGravity(int mGravity) {
        this.mGravity = mGravity;
    }

    public void setHideDownloadCount(boolean hideDownloadCount) {
        mHideDownloadCount = hideDownloadCount;
    }

    public void setItemType(int itemType) {
        this.mCategoryId = itemType;
    }

    public void setLoadingCompleted(boolean loadingCompleted) {
        mLoadingCompleted = loadingCompleted;
    }

    public void setRelativeIndex(int relativeIndex) {
        this.mRelativeIndex = relativeIndex;
    }

    /**
     * Maps the card count of its row to a span: 1 gives 3, 2 gives 2, and any other value,
     * including 3, 0 or a negative number, gives 1.
     */
    public void setSpanX(int spanCount) {
        if (spanCount == 1) {
            mSpanX = 3;
        }  else if (spanCount == 2) {
            mSpanX = 2;
        } else {
            mSpanX = 1;
        }
    }

    public void setSpanY(String spanY) {
        this.mSpanY = spanY;
    }

}
