package com.rallenex.themestore.jsonparser;

import com.google.a.i;
import com.google.a.j;
import com.google.a.k;
import com.google.a.l;
import com.google.a.o;
import com.rallenex.themestore.model.ThemeStoreBaseCard;
import com.rallenex.themestore.model.layout.Layout;
import com.rallenex.themestore.model.layout.LayoutItem;
import com.rallenex.themestore.model.layout.MetaData;
import com.rallenex.themestore.model.layout.SubCategory;
import com.rallenex.themestore.model.layout.ThemeProperties;
import com.rallenex.themestore.model.layout.WallpaperProperties;
import com.rallenex.themestore.utilities.CategoryType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a layout response into a Layout, building card lists for the unrepeated and repeated
 * sections plus optional theme, wallpaper and subcategory lists.
 */
public class LayoutDeserializer implements k<Layout> {

    private static final int MAX_NUM_OF_ITEMS = 3;

    /**
     * Each row contributes at most MAX_NUM_OF_ITEMS cards; items past the third are ignored, and
     * items whose category name is not a known CategoryType are skipped.
     */
    private List<ThemeStoreBaseCard> getBaseCards(j context, i jsonArray) {
        List<ThemeStoreBaseCard> mBaseCards = new ArrayList<>();
        for (int i = 0; i < jsonArray.a(); i++) {
            o jsonObject = jsonArray.a(i).l();

            String height = jsonObject.b("height").c();
            i lower = jsonObject.b("items").m();

            // A row with five items still uses three; a row with two uses two, which later becomes
            // the span passed to setSpanX.
            int numOfItems = MAX_NUM_OF_ITEMS;
            if (lower.a() <= MAX_NUM_OF_ITEMS) {
                numOfItems = lower.a();
            }

            for (int j = 0; j < numOfItems; j++) {
                o json = lower.a(j).l();
                String categoryName = json.b("category").c();

                // Unknown categories are dropped, so a row may yield fewer cards than numOfItems
                // while their span still reflects numOfItems.
                if (CategoryType.getFromName(categoryName) != null) {
                    ThemeStoreBaseCard baseCard = context.a(json, ThemeStoreBaseCard.class);
                    baseCard.setItemType(CategoryType.getFromName(categoryName).getCategoryId());
                    baseCard.setSpanX(numOfItems);
                    baseCard.setSpanY(height);
                    // Gravity is the item's position within its row, counting from zero.
                    baseCard.setGravity(j);

                    mBaseCards.add(baseCard);
                }

            }
        }
        return mBaseCards;
    }

    private List<SubCategory> getSubCategory(j context, i jsonArray) {
        List<SubCategory> subCategories = new ArrayList<>();
        for (int i = 0; i < jsonArray.a(); i++) {
            o jsonObject = jsonArray.a(i).l();
            subCategories.add(context.a(jsonObject, SubCategory.class));
        }
        return subCategories;
    }

    private List<ThemeProperties> getThemeProperties(j context, i jsonArray) {
        List<ThemeProperties> themePropertiesList = new ArrayList<>();
        for (int i = 0; i < jsonArray.a(); i++) {
            o jsonObject = jsonArray.a(i).l();
            themePropertiesList.add(context.a(jsonObject, ThemeProperties.class));
        }
        return themePropertiesList;
    }

    private List<WallpaperProperties> getWallpaperProperties(j context, i jsonArray) {
        List<WallpaperProperties> wallpaperProperties = new ArrayList<>();
        for (int i = 0; i < jsonArray.a(); i++) {
            o jsonObject = jsonArray.a(i).l();
            wallpaperProperties.add(context.a(jsonObject, WallpaperProperties.class));
        }
        return wallpaperProperties;
    }

    @Override
    public Layout deserialize(l json, Type typeOfT, j context) {
        o jsonObject = json.l();

        o layout = jsonObject.b("layout").l();
        i unRepeated = layout.b("unRepeated").m();
        i repeated = layout.b("repeated").m();

        Layout mLayout = new Layout();
        mLayout.setMetaData(context.a(jsonObject.b("metaData").l(), MetaData.class));

        LayoutItem layoutItem = new LayoutItem();
        layoutItem.setUnRepeatedList(getBaseCards(context, unRepeated));
        // Repeated and unrepeated sections go through the same card builder, so the row limit and
        // category filter apply to both.
        layoutItem.setRepeatedList(getBaseCards(context, repeated));

        if (jsonObject.a("themeProperties")) {
            mLayout.setThemeProperties(getThemeProperties(context, jsonObject.b("themeProperties").m()));
        }

        if (jsonObject.a("wallpaperProperties")) {
            mLayout.setWallpaperProperties(getWallpaperProperties(context, jsonObject.b("wallpaperProperties").m()));
        }

        if (jsonObject.a("subCategories")) {
            layoutItem.setSubCategories(getSubCategory(context, jsonObject.b("subCategories").m()));
        }

        mLayout.setLayoutItem(layoutItem);

        return mLayout;
    }
}
