/*
 * Represents one list entry for a wallpaper, filled by Gson from keys such as RssAnum, downloads,
 * views and price. Fields without @Expose and @SerializedName hold client state: whether the entry
 * is selected or downloaded, and a WallpaperDetailsContent attached after parsing. Unlike the info
 * and detail classes, it is not Parcelable.
 */
package com.rallenex.themestore.model.wallpaper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallenex.themestore.model.ThemeStoreContentData;

public class WallpaperContent extends ThemeStoreContentData {

    /**
     * The JSON key RssAnum supplies the wallpaper id, read as a long.
     */
    @Expose
    @SerializedName("RssAnum")
    private long mId;

    @Expose
    @SerializedName("downloads")
    private int mDownloads;

    /**
     * Views and price arrive as strings rather than numbers, so the caller must parse them before
     * doing any arithmetic.
     */
    @Expose
    @SerializedName("views")
    private String mViews;

    @Expose
    @SerializedName("isPaid")
    private boolean mIsPaid;

    @Expose
    @SerializedName("price")
    private String mPrice;

    @Expose
    @SerializedName("catid")
    private int mCatid;

    @Expose
    @SerializedName("category_name")
    private String mCategoryName;

    @Expose
    @SerializedName("cover_image")
    private String mCoverImage;

    private boolean mIsSelected;

    private boolean mIsDownloaded;

    /**
     * Stays null until setWallpaperDetailsContent attaches the detail record for this entry.
     */
    private WallpaperDetailsContent mWallpaperDetailsContent;

    public String getCategoryName() {
        return mCategoryName;
    }

    public int getCatid() {
        return mCatid;
    }

    public String getCoverImage() {
        return mCoverImage;
    }

    public int getDownloads() {
        return mDownloads;
    }

    public long getId() {
        return mId;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getViews() {
        return mViews;
    }

    public WallpaperDetailsContent getWallpaperDetailsContent() {
        return mWallpaperDetailsContent;
    }

    public boolean isDownloaded() {
        return mIsDownloaded;
    }

    public boolean isPaid() {
        return mIsPaid;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setCategoryName(String categoryName) {
        this.mCategoryName = categoryName;
    }

    public void setCatid(int catid) {
        this.mCatid = catid;
    }

    public void setCoverImage(String coverImage) {
        this.mCoverImage = coverImage;
    }

    public void setDownloaded(boolean downloaded) {
        this.mIsDownloaded = downloaded;
    }

    public void setDownloads(int downloads) {
        this.mDownloads = downloads;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public void setIsPaid(boolean mIsPaid) {
        this.mIsPaid = mIsPaid;
    }

    public void setPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public void setSelected(boolean selected) {
        this.mIsSelected = selected;
    }

    public void setViews(String mViews) {
        this.mViews = mViews;
    }

    public void setWallpaperDetailsContent(WallpaperDetailsContent wallpaperDetailsContent) {
        this.mWallpaperDetailsContent = wallpaperDetailsContent;
    }
}
