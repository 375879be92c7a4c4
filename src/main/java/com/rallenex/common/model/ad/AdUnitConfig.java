/*
 * Gson-mapped ad configuration with interstitial unit entries, regular unit entries and dimension
 * lists; a key missing from the JSON leaves its list null.
 */
package com.rallenex.common.model.ad;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdUnitConfig {

    @SerializedName("interstitial")
    private List<UnitId> mInterstitialAds;


    @SerializedName("unitIds")
    private List<UnitId> mUnitIds;

    /**
     * Each Dimension pairs a type with its allowed sizes.
     */
    @SerializedName("dimensions")
    private List<Dimension> mDimensions;

    public List<Dimension> getDimensions() {
        return mDimensions;
    }

    public List<UnitId> getInterstitialAds() {
        return mInterstitialAds;
    }

    public List<UnitId> getUnitIds() {
        return mUnitIds;
    }
}
