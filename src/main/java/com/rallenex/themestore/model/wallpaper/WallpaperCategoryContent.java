/*
 * Represents one wallpaper category read from JSON (catid, category_name, cover_image) that can
 * also be passed as a Parcelable. Only these three fields go into the Parcel, in the order int,
 * string, string, and the Parcel constructor reads them back in that same order. Nothing from the
 * superclass is written.
 */
package com.rallenex.themestore.model.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallenex.themestore.model.ThemeStoreContentData;

public class WallpaperCategoryContent extends ThemeStoreContentData implements Parcelable {

    public static final Creator<WallpaperCategoryContent> CREATOR = new Creator<WallpaperCategoryContent>() {
        @Override
        public WallpaperCategoryContent createFromParcel(Parcel in) {
            return new WallpaperCategoryContent(in);
        }

        @Override
        public WallpaperCategoryContent[] newArray(int size) {
            return new WallpaperCategoryContent[size];
        }
    };
    @SerializedName("catid")
    @Expose
    private int catid;
    @SerializedName("category_name")
    @Expose
    private String category_name;
    @SerializedName("cover_image")
    @Expose
    private String cover_image;

    /**
     * Reads values in the exact order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    protected WallpaperCategoryContent(Parcel in) {
        this.catid = in.readInt();
        this.category_name = in.readString();
        this.cover_image = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCatId() {
        return catid;
    }

    public String getCategoryName() {
        return category_name;
    }

    public String getCoverImage() {
        return cover_image;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(catid);
        parcel.writeString(category_name);
        parcel.writeString(cover_image);
    }
}
