/*
 * Immutable event value created only through its nested Builder, which copies every field into the
 * final fields at build time. Unset builder fields default to -1 for the category, relative index
 * and subcategory ids. The error code and layout category id default to 0, and the object fields
 * default to null. EventCategory tags what kind of layout, item, ad or status the event carries.
 */
package com.rallenex.themestore.events;

import com.rallenex.themestore.model.layout.LayoutItem;

public class ThemeStoreBaseEvent<T> {

    private final int mCategoryId;

    private final T mContentObject;

    private final EventCategory mEventCategory;

    private final int mErrorCode;

    private final LayoutItem mLayoutItem;

    private final int mLayoutCategoryId;

    private final int mRelativeIndex;

    private final int mSubCategoryId;

    /**
     * Copies the values, so changes made to the builder after build() do not alter an event
     * already built.
     */
    private ThemeStoreBaseEvent(Builder<T> builder) {
        mLayoutItem = builder.mLayoutItem;
        mErrorCode = builder.mErrorCode;
        mCategoryId = builder.mCategoryId;
        mSubCategoryId = builder.mSubCategoryId;
        mContentObject = builder.mContentObject;
        mEventCategory = builder.mEventCategory;
        mLayoutCategoryId = builder.mLayoutCategoryId;
        mRelativeIndex = builder.mRelativeIndex;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    /**
     * This method-level T shadows the class parameter, so the caller's expected type chooses the
     * cast. A mismatch throws ClassCastException where the result is assigned, not inside this
     * method.
     */
    public <T> T getContentObject() {
        //noinspection unchecked
        return (T) mContentObject;
    }

    public EventCategory getEventCategory() {
        return mEventCategory;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getLayoutCategoryId() {
        return mLayoutCategoryId;
    }

    public LayoutItem getLayoutItem() {
        return mLayoutItem;
    }

    public int getRelativeIndex() {
        return mRelativeIndex;
    }

    public int getSubCategoryId() {
        return mSubCategoryId;
    }

    public static class Builder<T> {

        /**
         * Set to -1 so that an unset id can be told apart from a real id of 0; the error code
         * keeps Java's default of 0 instead.
         */
        private int mCategoryId = -1;

		private T mContentObject;

		private EventCategory mEventCategory;

		private int mErrorCode;

		private LayoutItem mLayoutItem;

		private int mLayoutCategoryId;

		private int mRelativeIndex = -1;

		private int mSubCategoryId = -1;

		public Builder() {
		}

		/**
		 * Each call creates a new event from the builder's current values, so a single builder can
		 * produce several events.
		 */
		public ThemeStoreBaseEvent build() {
			return new ThemeStoreBaseEvent<>(this);
		}

		public Builder setCategoryId(int categoryId) {
			mCategoryId = categoryId;
			return this;
		}

		public Builder setContentObject(T contentObject) {
			mContentObject = contentObject;
			return this;
		}

		public Builder setErrorCode(int errorCode) {
			mErrorCode = errorCode;
			return this;
		}

		public Builder setEventCategory(EventCategory eventCategory) {
			mEventCategory = eventCategory;
			return this;
		}

		public Builder setLayoutCategoryId(int layoutCategoryId) {
			mLayoutCategoryId = layoutCategoryId;
			return this;
		}

		public Builder setLayoutItem(LayoutItem layoutItem) {
			mLayoutItem = layoutItem;
			return this;
		}

        public Builder setRelativeIndex(int relativeIndex) {
            mRelativeIndex = relativeIndex;
            return this;
        }

        public Builder<T> setSubCategoryId(int subCategoryId) {
            mSubCategoryId = subCategoryId;
            return this;
        }
    }

    public  enum  EventCategory {

        THEME_LAYOUT,
        THEME_ITEM,
        REFRESHED_ITEMS,
        AD_LAYOUT,
        AD_ITEM,
        THEME_CATEGORY_LAYOUT,
        THEME_CATEGORY_ITEM,
        THEME_DETAIL_LAYOUT,
        THEME_DETAIL_ITEM,
        CATEGORY_BASED_THEME_LAYOUT,
        CATEGORY_BASED_THEME_ITEM,
        AD_IMPRESSION_ITEM,
        SUCCESS,
        ERROR,
        WALLPAPER_LAYOUT,
        WALLPAPER_ITEM,
        WALLPAPER_CATEGORY_LAYOUT,
        WALLPAPER_CATEGORY_ITEM,
        WALLPAPER_DETAIL_ITEM,
        CATEGORY_BASED_WALLPAPER_LAYOUT,
        CATEGORY_BASED_WALLPAPER_ITEM
    }
}
