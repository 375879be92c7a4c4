/*
 * Plain mutable holder for a toolbar's appearance: title, back-arrow flag, and price and
 * applied-date text, each paired with its own visibility flag. Text and flag are independent, so
 * setting a price or date does not make it visible. Flags default to false and strings to null.
 */
package com.rallenex.themestore.model;

public class UpdateToolbarLayout {

    private boolean mBackArrow;
    private boolean mPriceVisibility;
    /**
     * A caller showing the applied date must set this flag and mAppliedDate separately.
     */
    private boolean mAppliedDateVisibility;
    private String mTitle;
    private String mAppliedDate;
    private String mPrice;

    public String getAppliedDate() {
        return mAppliedDate;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isAppliedDateVisibility() {
        return mAppliedDateVisibility;
    }

    public boolean isBackArrow() {
        return mBackArrow;
    }

    public boolean isPriceVisibility() {
        return mPriceVisibility;
    }

    public void setAppliedDate(String appliedDate) {
        this.mAppliedDate = appliedDate;
    }

    public void setAppliedDateVisibility(boolean appliedDateVisibility) {
        mAppliedDateVisibility = appliedDateVisibility;
    }

    public void setBackArrow(boolean backArrow) {
        mBackArrow = backArrow;
    }

    public void setPrice(String price) {
        this.mPrice = price;
    }

    public void setPriceVisibility(boolean priceVisibility) {
        mPriceVisibility = priceVisibility;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
