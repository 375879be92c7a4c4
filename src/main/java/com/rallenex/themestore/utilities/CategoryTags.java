package com.rallenex.themestore.utilities;

public enum CategoryTags {
    THEMES("themes"),
    CATEGORY("category"),
    MY_THEMES("my_themes"),
    THEME_DETAIL("theme_detail"),
    THEME_FULL_SCREEN_IMAGE("theme_detail_full_screen"),
    CATEGORY_THEME_DETAIL_PAGE("category_theme_detail_page");

    private String categoryName;

    private CategoryTags(String category) {
        categoryName = category;
    }

    /**
     * Matches exactly first; otherwise by substring, first hit in declaration order wins, so a
     * non-exact name containing "category" maps to CATEGORY before any later constant.
     * Unmatched names fall back to THEMES.
     * A null name throws.
     */
    public static CategoryTags getCategoryType(String categoryName) {
        CategoryTags[] categoryTypes = values();
        CategoryTags destinationCategoryType = THEMES;  /* Assigning some default */
        for (CategoryTags type : categoryTypes) {
            if (categoryName.equalsIgnoreCase(type.getCategoryName())) {
                return type;
            }
        }
        for (CategoryTags type : categoryTypes) {
            if (categoryName.toLowerCase().contains(type.getCategoryName().toLowerCase())) {
                destinationCategoryType = type;
                break;
            }
        }

        return destinationCategoryType;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
