/*
 * Wraps a wallpaper id, a flag for whether it is local and an optional WallpaperDetailsContent so
 * they can pass between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same order: long id, then one byte for the flag, then the nested
 * parcelable. Equality looks only at the id.
 */
package com.rallenex.themestore.model.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

public class WallPaperInfo implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor;
     * newArray only allocates an array of nulls.
     */
    public static final Creator<WallPaperInfo> CREATOR = new Creator<WallPaperInfo>() {
        @Override
        public WallPaperInfo createFromParcel(Parcel in) {
            return new WallPaperInfo(in);
        }

        @Override
        public WallPaperInfo[] newArray(int size) {
            return new WallPaperInfo[size];
        }
    };
    private long mId;
    private boolean mIsLocalWallPaper;
    private WallpaperDetailsContent mWallpaperDetailsContent;

    public WallPaperInfo() {
    }

    protected WallPaperInfo(Parcel in) {
        this.mId = in.readLong();
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes for
        // the flag.
        this.mIsLocalWallPaper = in.readByte() != 0;
        this.mWallpaperDetailsContent = in.readParcelable(WallpaperDetailsContent.class
                .getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        } else if (obj instanceof WallPaperInfo) {
            WallPaperInfo anotherWallPaper = (WallPaperInfo) obj;
            // Only the ids are compared, so two instances with the same id are equal even when
            // their local flag or details differ.
            return (this.mId == anotherWallPaper.getId());
        }
        return false;
    }

    public long getId() {
        return mId;
    }

    public WallpaperDetailsContent getWallpaperDetailsContent() {
        return mWallpaperDetailsContent;
    }

    public boolean isLocalWallPaper() {
        return mIsLocalWallPaper;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setLocalWallPaper(boolean isLocalWallPaper) {
        this.mIsLocalWallPaper = isLocalWallPaper;
    }

    public void setWallpaperDetailsContent(WallpaperDetailsContent wallpaperDetailsContent) {
        this.mWallpaperDetailsContent = wallpaperDetailsContent;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mId);
        parcel.writeByte((byte) (mIsLocalWallPaper ? 1 : 0));
        // The details object is written through its own writeToParcel and read back with its class
        // loader in the constructor; a null details field comes back as null.
        parcel.writeParcelable(mWallpaperDetailsContent, i);
    }
}
