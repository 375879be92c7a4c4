/*
 * Gives each theme feature a distinct single-bit value, so several features can be OR-ed into one
 * int mask, and maps a stored name string back to its constant.
 */
package com.rallenex.themestore.core.themes;

/**
 * NOTE: Never change bit-values and names.
 * */
public enum SupportedFeature {

    ICON_PACK(1 << 0, "IconPack"),
    ICON_MASK(1 << 1, "IconMask"),
    WALLPAPER(1 << 2, "Wallpaper"),
    OPEN_FOLDER_CONTAINER(1 << 3, "OpenFolderContainer");

    private int mBitValue;
    private String mName;

    SupportedFeature(int bitValue, String name) {
        mBitValue = bitValue;
        mName = name;
    }

    public int getBitValue() {
        return mBitValue;
    }

    public String getName() {
        return mName;
    }

    /**
     * Names are matched case-sensitively; an unknown or null name yields null, so callers must
     * check the result.
     */
    public static SupportedFeature fromName(String name) {
        for (SupportedFeature feature: values())
            if (feature.mName.equals(name)) return feature;
        return null;
    }
}
