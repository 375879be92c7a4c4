/*
 * Holds one theme's detail record as Gson fills it from JSON and carries it between Android
 * components as a Parcelable. Gson maps each JSON key named in SerializedName onto the matching
 * private field, and the getters expose those fields, with setId the only setter. For Parcel
 * transport, writeToParcel writes the fields in one fixed order and the Parcel constructor, which
 * CREATOR calls, reads them back in that same order.
 */
package com.rallenex.themestore.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallenex.themestore.model.ThemeStoreContentData;

import java.util.List;

public class ThemeDetailContent extends ThemeStoreContentData implements Parcelable {
    /**
     * Android looks this static field up by name when unparcelling, so it must stay public, static
     * and named CREATOR; newArray only allocates an array of nulls.
     */
    public static final Creator<ThemeDetailContent> CREATOR = new Creator<ThemeDetailContent>() {
        @Override
        public ThemeDetailContent createFromParcel(Parcel in) {
            return new ThemeDetailContent(in);
        }

        @Override
        public ThemeDetailContent[] newArray(int size) {
            return new ThemeDetailContent[size];
        }
    };

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("catid")
    private String catid;

    @Expose
    @SerializedName("category_name")
    private String category_name;

    @Expose
    @SerializedName("isPaid")
    private boolean isPaid;

    @Expose
    @SerializedName("downloads")
    private int downloads;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("des")
    private String des;

    /**
     * Price, views and size stay as the raw strings from JSON, and no numeric parsing happens
     * here.
     */
    @Expose
    @SerializedName("price")
    private String price;

    @Expose
    @SerializedName("views")
    private String views;

    @Expose
    @SerializedName("size")
    private String size;

    @Expose
    @SerializedName("theme_download_url")
    private String theme_download_url;

    @Expose
    @SerializedName("theme_package_name")
    private String theme_package_name;

    @Expose
    @SerializedName("theme_version")
    private String theme_version;

    /**
     * Unlike the other fields this one has no Expose annotation, so any serializer setting that needs
     * that marker skips it.
     */
    @SerializedName("images")
    private List<String> mImages;

    /**
     * Gson and callers use this empty constructor, which leaves every field at its default until
     * deserialization or setId fills it.
     */
    public ThemeDetailContent() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering only one side shifts
     * every later read onto the wrong field, so swapping title and des in one method alone gives
     * title the description text.
     */
    protected ThemeDetailContent(Parcel in) {
        id = in.readInt();
        title = in.readString();
        des = in.readString();
        downloads = in.readInt();
        views = in.readString();
        isPaid = in.readByte() != 0;
        price = in.readString();
        catid = in.readString();
        category_name = in.readString();
        theme_package_name = in.readString();
        theme_version = in.readString();
        size = in.readString();
        // createStringArrayList pairs with writeStringList and returns a new ArrayList, or null if
        // null was written.
        mImages = in.createStringArrayList();
        theme_download_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCatId() {
        return catid;
    }

    public String getCategoryName() {
        return category_name;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public int getDownloads() {
        return downloads;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return des;
    }

    public String getPrice() {
        return price;
    }

    public String getViews() {
        return views;
    }

    public String getSize() {
        return size;
    }

    public String getThemeDownloadUrl() {
        return theme_download_url;
    }

    public String getThemePackageName() {
        return theme_package_name;
    }

    public String getThemeVersion() {
        return theme_version;
    }

    public List<String> getImages() {
        return mImages;
    }

    @Override
    public String toString() {
        return "id : " + id + ", title : " + title + ", des : " + des + ", size : " + size + ", category : " + category_name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(des);
        dest.writeInt(downloads);
        dest.writeString(views);
        // Booleans travel as one byte, 1 for true and 0 for false, which the constructor turns
        // back with != 0.
        dest.writeByte((byte) (isPaid ? 1 : 0));
        dest.writeString(price);
        dest.writeString(catid);
        dest.writeString(category_name);
        dest.writeString(theme_package_name);
        dest.writeString(theme_version);
        dest.writeString(size);
        dest.writeStringList(mImages);
        dest.writeString(theme_download_url);
    }
}
