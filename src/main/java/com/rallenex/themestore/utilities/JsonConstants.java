/*
 * Key names for JSON layout and item data: layout ids and metadata, repeated and unrepeated
 * blocks, item lists and flags, theme and wallpaper properties, sub-categories, API and thumbnail
 * URLs.
 */
package com.rallenex.themestore.utilities;

public class JsonConstants {

    public static final String LAYOUT_ID = "layoutId";
    public static final String LAYOUT_METADATA = "metaData";
    public static final String LAYOUT_UNREPEATED = "unRepeated";
    public static final String LAYOUT_REPEATED = "repeated";
    public static final String LAYOUT_HEIGHT = "height";
    public static final String LAYOUT_HIDE_DOWNLOAD_COUNT = "hideDownloadCount";
    public static final String LAYOUT_ITEMS = "items";
    public static final String LAYOUT_ITEM_STICKY = "sticky";
    public static final String LAYOUT_ITEM_CATEGORY = "category";
    public static final String LAYOUT_UPDATED_ON = "updatedOn";

    public static final String NAME = "name";

    public static final String LAYOUT_THEME_PROP = "themeProperties";

    public static final String LAYOUT_WALLPAPER_PROP = "wallpaperProperties";
    public static final String LAYOUT = "layout";
    public static final String LAYOUT_SUB_CATEGORY = "subCategories";

    public static final String API_URL = "apiUrl";
    public static final String THUMBNAIL_URL = "thumbnailUrl";
    /**
     * Has the same value, "id", as Constants.WALLPAPER_ID.
     */
    public static final String ID = "id";
}
