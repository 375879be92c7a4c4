/*
 * Describes one theme as returned in JSON: its id, title, package name, category, cover image,
 * counters and price details. Every field carries @Expose and @SerializedName, so Gson maps each
 * JSON key straight to its field. The class adds nothing beyond plain getters and setters.
 */
package com.rallenex.themestore.model.theme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallenex.themestore.model.ThemeStoreContentData;

public class ThemeContent extends ThemeStoreContentData {

    @Expose
    @SerializedName("category_name")
    private String category_name;

    /**
     * Held as a String here, while ThemeCategoryContent stores the same "catid" key as an int. Its
     * setter is named setCatid and its getter getCatId.
     */
    @Expose
    @SerializedName("catid")
    private String catid;

    @Expose
    @SerializedName("cover_image")
    private String cover_image;

    /**
     * downloads is an int, but views and price are kept as strings, so any arithmetic or numeric
     * formatting on those two needs parsing first.
     */
    @Expose
    @SerializedName("downloads")
    private int downloads;

    @Expose
    @SerializedName("id")
    private int id;

    /**
     * Read through isPaid() and written through setPaid.
     */
    @Expose
    @SerializedName("isPaid")
    private boolean isPaid;

    @Expose
    @SerializedName("price")
    private String price;

    @Expose
    @SerializedName("theme_package_name")
    private String themePackageName;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("views")
    private String views;

    public String getCatId() {
        return catid;
    }

    public String getCategoryName() {
        return category_name;
    }

    public String getCoverImage() {
        return cover_image;
    }

    public int getDownloads() {
        return downloads;
    }

    public int getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getThemePackageName() {
        return themePackageName;
    }

    public String getTitle() {
        return title;
    }

    public String getViews() {
        return views;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public void setCategoryName(String category_name) {
        this.category_name = category_name;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public void setCoverImage(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setThemePackageName(String themePackageName) {
        this.themePackageName = themePackageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViews(String views) {
        this.views = views;
    }
}
