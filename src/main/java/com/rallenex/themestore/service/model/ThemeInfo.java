/*
 * Describes one theme by package name, id, version code and a local flag, optionally carries a
 * ThemeDetailContent, and parcels all of it for Android components. Equality and hashing use only
 * the package name, so two instances for the same package match in collections whatever their
 * other fields hold.
 */
package com.rallenex.themestore.service.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class to store Theme Info
 */
public class ThemeInfo implements Parcelable {
    public static final Parcelable.Creator<ThemeInfo> CREATOR = new Parcelable.Creator<ThemeInfo>() {
        @Override
        public ThemeInfo createFromParcel(Parcel in) {
            return new ThemeInfo(in);
        }

        @Override
        public ThemeInfo[] newArray(int size) {
            return new ThemeInfo[size];
        }
    };
    private String mPackage;
    private int mId;
    private boolean mIsLocalTheme;
    private int mVersionCode;
    private ThemeDetailContent mThemeDetailContent;

    public ThemeInfo() {

    }

    /**
     * Mirrors writeToParcel's order; the nested detail is read with ThemeDetailContent's class
     * loader so its CREATOR can be found, and comes back null if null was written.
     */
    protected ThemeInfo(Parcel in) {
        mPackage = in.readString();
        mId = in.readInt();
        mIsLocalTheme = in.readByte() != 0;
        mVersionCode = in.readInt();
        mThemeDetailContent = in.readParcelable(ThemeDetailContent.class.getClassLoader());
    }

    public String getPackage() {
        return mPackage;
    }

    public void setPackage(String aPackage) {
        this.mPackage = aPackage;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public boolean isLocalTheme() {
        return mIsLocalTheme;
    }

    public void setLocalTheme(boolean localTheme) {
        this.mIsLocalTheme = localTheme;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }

    public ThemeDetailContent getThemeDetailContent() {
        return mThemeDetailContent;
    }

    public void setDetailContent(ThemeDetailContent content) {
        this.mThemeDetailContent = content;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ThemeInfo)) {
            return false;
        }

        ThemeInfo themeInfo = (ThemeInfo) obj;
        // Id, version code, local flag and detail are ignored here, matching hashCode; both call
        // methods on the package, so it must be set before an instance is compared or hashed.
        return getPackage().equals(themeInfo.getPackage());
    }

    @Override
    public int hashCode() {
        return mPackage.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackage);
        dest.writeInt(mId);
        dest.writeByte((byte) (mIsLocalTheme ? 1 : 0));
        dest.writeInt(mVersionCode);
        dest.writeParcelable(mThemeDetailContent, flags);
    }
}
