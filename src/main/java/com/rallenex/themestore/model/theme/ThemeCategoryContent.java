/*
 * Represents one theme category (id, name and cover image) that Gson fills from JSON and that
 * Android can pass between components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the same three fields in the same order, an int and then two strings. CREATOR is what the
 * platform calls to rebuild an instance or to allocate an array.
 */
package com.rallenex.themestore.model.theme;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallenex.themestore.model.ThemeStoreContentData;

public class ThemeCategoryContent extends ThemeStoreContentData implements Parcelable {

    public static final Parcelable.Creator<ThemeCategoryContent> CREATOR = new Parcelable.Creator<ThemeCategoryContent>() {
        @Override
        public ThemeCategoryContent createFromParcel(Parcel source) {
            return new ThemeCategoryContent(source);
        }

        @Override
        public ThemeCategoryContent[] newArray(int size) {
            // The array comes back filled with nulls; the platform fills each slot itself.
            return new ThemeCategoryContent[size];
        }
    };
    @Expose
    @SerializedName("catid")
    private int catid;

    @Expose
    @SerializedName("category_name")
    private String category_name;

    @Expose
    @SerializedName("cover_image")
    private String cover_image;

    /**
     * Reads must follow the exact order of writeToParcel. A new field has to go at the same
     * position in both, or later values are read into the wrong fields. Only these three fields
     * cross the parcel.
     */
    protected ThemeCategoryContent(Parcel in) {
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

    public void setCatId(int catid) {
        this.catid = catid;
    }

    public void setCategoryName(String category_name) {
        this.category_name = category_name;
    }

    public void setCoverImage(String cover_image) {
        this.cover_image = cover_image;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.catid);
        dest.writeString(this.category_name);
        dest.writeString(this.cover_image);
    }
}
