/*
 * Holds the full details of one wallpaper. Gson fills the id, counts, price, category, size, image
 * and download URL from JSON, and the object can pass between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move eleven values in one fixed order, ending with the
 * downloaded flag. Any field added must be written and read at the same position on both sides.
 */
package com.rallenex.themestore.model.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallenex.themestore.model.ThemeStoreContentData;

public class WallpaperDetailsContent extends ThemeStoreContentData implements Parcelable {

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor; newArray
     * returns an array of nulls.
     */
    public static final Creator<WallpaperDetailsContent> CREATOR = new Creator<WallpaperDetailsContent>() {
        @Override
        public WallpaperDetailsContent createFromParcel(Parcel in) {
            return new WallpaperDetailsContent(in);
        }

        @Override
        public WallpaperDetailsContent[] newArray(int size) {
            return new WallpaperDetailsContent[size];
        }
    };
    /**
     * RssAnum is the same key WallpaperContent uses for its id, so a list entry and its details
     * carry the same id value.
     */
    @Expose
    @SerializedName("RssAnum")
    private long mId;
    @Expose
    @SerializedName("downloads")
    private int mDownloads;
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
    @SerializedName("size")
    private String mSize;
    @Expose
    @SerializedName("image")
    private String mImage;
    @Expose
    @SerializedName("wallpaper_download_url")
    private String mWallpaperDownloadUrl;
    private boolean mIsDownloaded;

    public WallpaperDetailsContent() {
    }

    /**
     * Reads in writeToParcel order: long, int, string, byte, string, int, four strings, byte. A
     * mismatch in count or order shifts every later value.
     */
    protected WallpaperDetailsContent(Parcel in) {
        this.mId = in.readLong();
        this.mDownloads = in.readInt();
        this.mViews = in.readString();
        // A nonzero byte means true, matching the 1 or 0 that writeToParcel writes; the same rule
        // applies to the final downloaded flag.
        this.mIsPaid = in.readByte() != 0;
        this.mPrice = in.readString();
        this.mCatid = in.readInt();
        this.mCategoryName = in.readString();
        this.mSize = in.readString();
        this.mImage = in.readString();
        this.mWallpaperDownloadUrl = in.readString();
        this.mIsDownloaded = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public int getCatid() {
        return mCatid;
    }

    public int getDownloads() {
        return mDownloads;
    }

    public long getId() {
        return mId;
    }

    public String getImage() {
        return mImage;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getSize() {
        return mSize;
    }

    public String getViews() {
        return mViews;
    }

    public String getmWallpaperDownloadUrl() {
        return mWallpaperDownloadUrl;
    }

    public boolean isDownloaded() {
        return mIsDownloaded;
    }

    public boolean isPaid() {
        return mIsPaid;
    }

    public void setCategoryName(String categoryName) {
        this.mCategoryName = categoryName;
    }

    public void setCatid(int catid) {
        this.mCatid = catid;
    }

    public void setDownloaded(boolean downloaded) {
        this.mIsDownloaded = downloaded;
    }

    public void setDownloads(int downloads) {
        this.mDownloads = downloads;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public void setIsPaid(boolean mIsPaid) {
        this.mIsPaid = mIsPaid;
    }

    public void setSize(String size) {
        this.mSize = size;
    }

    public void setWallpaperDownloadUrl(String wallpaperDownloadUrl) {
        this.mWallpaperDownloadUrl = wallpaperDownloadUrl;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here is the contract with the Parcel constructor. Parcel.writeString accepts
        // null, so null strings come back as null after the round trip.
        parcel.writeLong(mId);
        parcel.writeInt(mDownloads);
        parcel.writeString(mViews);
        parcel.writeByte((byte) (mIsPaid ? 1 : 0));
        parcel.writeString(mPrice);
        parcel.writeInt(mCatid);
        parcel.writeString(mCategoryName);
        parcel.writeString(mSize);
        parcel.writeString(mImage);
        parcel.writeString(mWallpaperDownloadUrl);
        parcel.writeByte((byte) (mIsDownloaded ? 1 : 0));
    }
}
