/*
 * Gson deserializer that turns a theme-store layout document into a Layout. It expects a top-level
 * object holding "metaData" and a "layout" object with "unRepeated" and "repeated" row arrays,
 * plus optional "themeProperties", "wallpaperProperties" and "subCategories" arrays. Both row
 * arrays go through getBaseCards, which flattens each row into ThemeStoreBaseCard entries carrying
 * the row's height, a column span and the card's position in the row. The required keys, and each
 * row's "height"/"items" and each item's "category", are read with no presence check, so they must
 * exist.
 */
package com.rallenex.themestore.jsonparser;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

public class LayoutDeserializer implements JsonDeserializer<Layout> {

    /**
     * Cap on cards read from one row: items after the third in a row's "items" array are ignored.
     */
    private static final int MAX_NUM_OF_ITEMS = 3;

    /**
     * Flattens rows into one list in row order. A row with 5 items gives numOfItems 3, so only
     * items 0 to 2 are read. Each of them gets spanX input 3 (stored as 1) and gravity 0, 1 and 2.
     */
    private List<ThemeStoreBaseCard> getBaseCards(JsonDeserializationContext context, JsonArray jsonArray) {
        List<ThemeStoreBaseCard> mBaseCards = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

            String height = jsonObject.get("height").getAsString();
            JsonArray lower = jsonObject.get("items").getAsJsonArray();

            int numOfItems = MAX_NUM_OF_ITEMS;
            if (lower.size() <= MAX_NUM_OF_ITEMS) {
                numOfItems = lower.size();
            }

            for (int j = 0; j < numOfItems; j++) {
                JsonObject json = lower.get(j).getAsJsonObject();
                String categoryName = json.get("category").getAsString();

                // Items whose category CategoryType does not recognise are dropped, yet they still
                // count in numOfItems and the gravity index. A 3-item row with an unknown middle
                // item yields two cards with span input 3 and gravities 0 and 2.
                if (CategoryType.getFromName(categoryName) != null) {
                    ThemeStoreBaseCard baseCard = context.deserialize(json, ThemeStoreBaseCard.class);
                    baseCard.setItemType(CategoryType.getFromName(categoryName).getCategoryId());
                    // Receives the row's card count, not a column count; setSpanX turns it into a
                    // span.
                    baseCard.setSpanX(numOfItems);
                    baseCard.setSpanY(height);
                    // Gravity is the item's index within its row.
                    baseCard.setGravity(j);

                    mBaseCards.add(baseCard);
                }

            }
        }
        return mBaseCards;
    }

    /**
     * This helper and the two below deserialize every array element through the context with no
     * filtering or cap. An empty array gives an empty list.
     */
    private List<SubCategory> getSubCategory(JsonDeserializationContext context, JsonArray jsonArray) {
        List<SubCategory> subCategories = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            subCategories.add(context.deserialize(jsonObject, SubCategory.class));
        }
        return subCategories;
    }

    private List<ThemeProperties> getThemeProperties(JsonDeserializationContext context, JsonArray jsonArray) {
        List<ThemeProperties> themePropertiesList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            themePropertiesList.add(context.deserialize(jsonObject, ThemeProperties.class));
        }
        return themePropertiesList;
    }

    private List<WallpaperProperties> getWallpaperProperties(JsonDeserializationContext context, JsonArray jsonArray) {
        List<WallpaperProperties> wallpaperProperties = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            wallpaperProperties.add(context.deserialize(jsonObject, WallpaperProperties.class));
        }
        return wallpaperProperties;
    }

    /**
     * metaData is read from the top level while the card rows are nested under "layout". Missing
     * optional arrays leave those properties unset rather than empty.
     */
    @Override
    public Layout deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();

        JsonObject layout = jsonObject.get("layout").getAsJsonObject();
        JsonArray unRepeated = layout.get("unRepeated").getAsJsonArray();
        JsonArray repeated = layout.get("repeated").getAsJsonArray();

        Layout mLayout = new Layout();
        mLayout.setMetaData(context.deserialize(jsonObject.get("metaData").getAsJsonObject(), MetaData.class));

        LayoutItem layoutItem = new LayoutItem();
        // Both lists use the same flattening, so the three-item cap and the category filter apply
        // to repeated rows too.
        layoutItem.setUnRepeatedList(getBaseCards(context, unRepeated));
        layoutItem.setRepeatedList(getBaseCards(context, repeated));

        if (jsonObject.has("themeProperties")) {
            mLayout.setThemeProperties(getThemeProperties(context, jsonObject.get("themeProperties").getAsJsonArray()));
        }

        if (jsonObject.has("wallpaperProperties")) {
            mLayout.setWallpaperProperties(getWallpaperProperties(context, jsonObject.get("wallpaperProperties").getAsJsonArray()));
        }

        if (jsonObject.has("subCategories")) {
            // Sub-categories are stored on the LayoutItem, not on the Layout like the two property
            // lists above.
            layoutItem.setSubCategories(getSubCategory(context, jsonObject.get("subCategories").getAsJsonArray()));
        }

        mLayout.setLayoutItem(layoutItem);

        return mLayout;
    }
}
