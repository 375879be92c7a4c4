package com.rallenex.common.model.ad;

import com.google.a.a.c_2;

import java.util.List;

/**
 * Ad config parsed from JSON; a key missing from the data leaves its list null.
 */
public class AdUnitConfig {

    @c_2(a = "interstitial")
    private List<UnitId> mInterstitialAds;


    @c_2(a = "unitIds")
    private List<UnitId> mUnitIds;

    @c_2(a = "dimensions")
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
