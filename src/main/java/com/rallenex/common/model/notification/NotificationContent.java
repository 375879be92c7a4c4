/*
 * Carries one notification's content as a Gson-mapped bean that can also travel through Android
 * Parcels. Gson fills the six string fields from the listed JSON keys. writeToParcel and the
 * Parcel constructor serialize the same six strings in a fixed order. CREATOR is the hook Android
 * uses to rebuild instances from a Parcel.
 */
package com.rallenex.common.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationContent implements Parcelable {
    @Expose
    @SerializedName("category")
    private String category;
    @Expose
    @SerializedName("contentUrl")
    private String contentUrl;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;
    @Expose
    @SerializedName("contentId")
    private String contentId;
    @Expose
    @SerializedName("subCategory")
    private String subCategory;

    /**
     * Android finds this field by name when unparcelling; createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Creator<NotificationContent> CREATOR = new Creator<NotificationContent>() {
        @Override
        public NotificationContent createFromParcel(Parcel source) {
            return new NotificationContent(source);
        }

        @Override
        public NotificationContent[] newArray(int size) {
            return new NotificationContent[size];
        }
    };

    public NotificationContent() {
    }


    /**
     * Reads the strings in exactly the order writeToParcel writes them: category, contentUrl,
     * title, thumbnailUrl, contentId, subCategory. Adding or reordering a field on one side only
     * shifts every later value into the wrong field.
     */
    protected NotificationContent(Parcel in) {
        this.category = in.readString();
        this.contentUrl = in.readString();
        this.title = in.readString();
        this.thumbnailUrl = in.readString();
        this.contentId = in.readString();
        this.subCategory = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getCategory() {
        return category;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Parcel.writeString also records null, so null fields come back as null; keep this order in
     * step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category);
        dest.writeString(this.contentUrl);
        dest.writeString(this.title);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.contentId);
        dest.writeString(this.subCategory);
    }
}
