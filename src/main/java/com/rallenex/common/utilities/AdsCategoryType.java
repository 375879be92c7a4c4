/*
 * Ad slot kinds, each with a view-type id and a name; getFromId and getFromName look a kind up by
 * a linear scan over values().
 */
package com.rallenex.common.utilities;

/**
 * Kinds of ad slot, named as in the layout's ad cards and the ad config's dimension types. The ids
 * are list view types, so they must differ from every CategoryType id (0, 1, 20, 30 to 39).
 */
public enum AdsCategoryType {

    BANNER(100, "banner"),
    SMALL(101, "small");

    private final int mCategoryId;
    private final String mName;

    AdsCategoryType(int categoryId, String name) {
        mCategoryId = categoryId;
        mName = name;
    }

    /**
     * Returns null when no constant has the id.
     */
    public static AdsCategoryType getFromId(int categoryId) {
        for (AdsCategoryType adsCategoryType : values()) {
            if (adsCategoryType.getCategoryId() == categoryId) {
                return adsCategoryType;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match. Returns null when nothing matches.
     */
    public static AdsCategoryType getFromName(String name) {
        for (AdsCategoryType adsCategoryType : values()) {
            // Names are constants and never null, so a null argument returns null instead of
            // throwing.
            if (adsCategoryType.getName().equals(name)) {
                return adsCategoryType;
            }
        }
        return null;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public String getName() {
        return mName;
    }
}
