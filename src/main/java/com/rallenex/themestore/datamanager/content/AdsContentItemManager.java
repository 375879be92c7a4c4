/*
 * Maps a layout's ad slots to ad views and loads them on demand. saveLayoutPattern must run first.
 * It records where ads sit in a one-time (unrepeated) block and in a block that repeats after it,
 * then creates and starts loading the unrepeated ads. getAdsView takes an ad ordinal, reuses or
 * creates its AdContentData in mAdsData, starts the load, and preloads the following ad once past
 * the first block. Pattern lookups cycle through the repeated block for ordinals beyond the
 * recorded entries, and resetData destroys the views and empties mAdsData.
 */
package com.rallenex.themestore.datamanager.content;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.AdSize;
import com.rallenex.common.model.ad.AdContentData;
import com.rallenex.common.utilities.AdLoadingListener;
import com.rallenex.common.utilities.AdsUtilities;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.model.ThemeStoreBaseCard;
import com.rallenex.themestore.model.layout.LayoutItem;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.LayoutType;

import java.util.ArrayList;
import java.util.List;

public class AdsContentItemManager {

    private static final String TAG = "AdsContentItemManager";
    /**
     * Shared by all instances. It is appended to the layout name to give each load request its own
     * tag, and it goes back to 1 once incrementing overflows to a negative value.
     */
    private static int sIndex = 1;
    /**
     * Ad cards of the one-time block, keyed by the card's position in the layout, counted from 0
     * across the unrepeated list.
     */
    final SparseArray<ThemeStoreBaseCard> mUnRepeatedPattern;
    /**
     * Ad cards of the repeating block, keyed by positions that continue after the last unrepeated
     * card, so keys never clash with mUnRepeatedPattern.
     */
    final SparseArray<ThemeStoreBaseCard> mRepeatedPattern;
    /**
     * Maps an ad ordinal to a card position key, with unrepeated ads first and then repeated ones,
     * in list order.
     */
    final List<Integer> mRelativeIndexMapForPattern = new ArrayList<>();
    /**
     * Ad data keyed by ad ordinal, the same index that getAdsView receives.
     */
    final SparseArray<AdContentData> mAdsData = new SparseArray<>();
    private final LayoutType mLayoutType;
    /**
     * Position of the last card, ad or not, in the unrepeated list; it is -1 when that list is
     * empty.
     */
    int mLastIndexOfUnRepeatedPattern;
    int mNoOfRepeatedAdItems;
    private Context mContext;

    public AdsContentItemManager(Context context, LayoutType layoutType) {
        mUnRepeatedPattern = new SparseArray<>();
        mRepeatedPattern = new SparseArray<>();
        mLayoutType = layoutType;
        mContext = context;
    }

    /**
     * Finds the card for ordinal index through the cycling pattern lookup, then reuses its data or
     * creates it with the given page block. Loading starts only when recycledAdsLoadState is true,
     * and nothing happens when no card is found.
     */
    private void loadNextRepeatedAd(boolean recycledAdsLoadState, int index, int nextPageIndex) {
        int arrayIndex = getPatternArrayIndex(index);
        ThemeStoreBaseCard card = mRepeatedPattern.get(arrayIndex);
        if (card != null) {
            AdContentData adContentData;
            if (mAdsData.indexOfKey(index) < 0) {
                adContentData = new AdContentData(card.getSpanY(), nextPageIndex);
                mAdsData.put(index, adContentData);
            } else {
                adContentData = mAdsData.get(index);
            }
            if (recycledAdsLoadState)
                setUpAndLoadAds(adContentData);
        }
    }

    /**
     * Requires mAdsData to hold position. Once this ad has a view, the next ordinal is prepared
     * and loaded, except inside page block 1 of a layout with an unrepeated block, whose ads
     * loadNextUnrepeatedBlockAds already created.
     */
    private void prepareNextAd(int position) {
        if (mAdsData.get(position).getAdView() != null) {
            boolean isLoadRecycledAdsFalse = mAdsData.get(position).getPageBlock() == 1 && mUnRepeatedPattern.size() > 0;
            if (!isLoadRecycledAdsFalse)
                loadNextRepeatedAd(true, position + 1, getPageBlockFromArrayIndex(position + 1));
        }
    }

    /**
     * Walks every card, ad or not, and advances adIndex so keys are layout positions. Example: an
     * unrepeated list of 5 cards with ads at 1 and 3 gives keys 1 and 3, relative indexes 0 and 1,
     * and leaves adIndex at 4. A repeated list of 4 cards with an ad third then gives key 7 and
     * relative index 2.
     */
    private void saveLayoutPattern(List<ThemeStoreBaseCard> list, int type, int adIndex) {
        int relativeIndex = 0;
        for (ThemeStoreBaseCard card : list) {
            boolean isAdAtPosition = CategoryType.ADS.getCategoryId() == card.getItemType();
            adIndex++;
            if (isAdAtPosition) {
                if (type == 1) {
                    card.setRelativeIndex(relativeIndex);
                    mUnRepeatedPattern.put(adIndex, card);
                } else {
                    // Relative indexes of repeated ads continue after the unrepeated ones.
                    card.setRelativeIndex(mUnRepeatedPattern.size() + relativeIndex);
                    mRepeatedPattern.put(adIndex, card);
                }
                mRelativeIndexMapForPattern.add(adIndex);
                relativeIndex++;
            }
        }

        // Only the unrepeated pass stores where it ended, so the repeated pass, started from that
        // value, continues the numbering.
        if (type == 1)
            mLastIndexOfUnRepeatedPattern = adIndex;
    }

    /**
     * The ad unit id and sizes are looked up by the data's type and the layout name. The listener
     * fills in the view and the loaded flag on the same AdContentData held in mAdsData.
     */
    private void setUpAndLoadAds(AdContentData adContentData) {
        String adUnitId = ThemeStoreModule.getInstance().getAdUnitId(adContentData.getType(), mLayoutType.getName());
        sIndex++;

        if (sIndex < 0)
            sIndex = 1;

        AdsUtilities.setupAndLoadAds(mLayoutType.getName() + sIndex, mContext, adContentData, adUnitId, (AdSize[]) ThemeStoreModule.getInstance().getAdSizes().get(adContentData.getType()), new AdLoadingListener() {
            @Override
            public void onAdInitialized(View adView) {
                adContentData.setAdView(adView);
                adContentData.setAdLoaded(true);
            }

            @Override
            public void onAdLoaded() {
                adContentData.setAdLoaded(true);
            }
        });
    }

    public SparseArray<AdContentData> getAdsData() {
        return mAdsData;
    }

    /**
     * position is an ad ordinal. Returns the current view, which can be null while the ad is still
     * loading.
     */
    public View getAdsView(int position, boolean isListEndReached, LayoutType layoutType) {
        View adView;
        if (position < 0) {
            adView = null;
        } else if (mAdsData.indexOfKey(position) >= 0) {
            if (mAdsData.get(position).getAdView() != null) {
                prepareNextAd(position);
                adView = mAdsData.get(position).getAdView();
            } else {
                // The data exists but has no view yet, so the load is started again before the
                // view is read.
                AdContentData adContentData = mAdsData.get(position);
                setUpAndLoadAds(adContentData);
                prepareNextAd(position);
                adView = adContentData.getAdView();
            }
        } else {
            ThemeStoreBaseCard card;
            AdContentData adContentData = null;
            // Ordinals within the one-time block map directly through mRelativeIndexMapForPattern
            // and always belong to page block 1.
            if (position < mUnRepeatedPattern.size()) {
                card = mUnRepeatedPattern.get(mRelativeIndexMapForPattern.get(position));
                if (card != null) {
                    adContentData = new AdContentData(card.getSpanY(), 1);
                    mAdsData.put(position, adContentData);
                }
            } else if (mNoOfRepeatedAdItems > 0) {
                card = mRepeatedPattern.get(getPatternArrayIndex(position));
                if (card != null) {
                    adContentData = new AdContentData(card.getSpanY(), getPageBlockFromArrayIndex(position));
                    mAdsData.put(position, adContentData);
                }
            } else
                card = null;

            if (card != null) {
                setUpAndLoadAds(adContentData);
                // Preloads the next ordinal only when it falls outside page block 1.
                int nextPageIndex = mNoOfRepeatedAdItems > 0 ? getPageBlockFromArrayIndex(position + 1) : 1;
                if (nextPageIndex >= 2)
                    loadNextRepeatedAd(true, position + 1, nextPageIndex);
                adView = adContentData.getAdView();
            } else
                adView = null;
        }
        return adView;
    }

    /**
     * Converts a page block and a card position key into an index. In block 1, keys in the
     * unrepeated pattern give their relative index; otherwise the result is repeatedSize * (page -
     * 2) plus the repeated card's relative index. Example: one repeated ad with relative index 2
     * on page 3 gives 1 * 1 + 2 = 3. The key must exist in one of the patterns.
     */
    int getArrayIndexFromPageBlock(int pageIndex, int positionFromUnRepeatedPattern) {
        int position;
        if (pageIndex == 1 && mUnRepeatedPattern.indexOfKey(positionFromUnRepeatedPattern) >= 0) {
            position = mUnRepeatedPattern.get(positionFromUnRepeatedPattern).getRelativeIndex();
        } else
            position = mRepeatedPattern.size() * (pageIndex - 2) + mRepeatedPattern.get(positionFromUnRepeatedPattern).getRelativeIndex();
        return position;
    }

    /**
     * Ordinals below the unrepeated ad count are in block 1; others give 2 + (index + 1) /
     * repeatedSize. Example: with 2 unrepeated and 3 repeated ads, index 2 gives 2 + 3 / 3 = 3. An
     * index past the first block needs a non-empty repeated pattern.
     */
    int getPageBlockFromArrayIndex(int index) {
        if (index < mUnRepeatedPattern.size())
            return 1;
        else
            return 2 + ((index + 1) / mRepeatedPattern.size());
    }

    /**
     * Returns a card position key. Example: with map [1, 3, 7], 2 unrepeated ads and 1 repeated
     * ad, index 5 gives map[2 + 3 % 1] = map[2] = 7.
     */
    int getPatternArrayIndex(int index) {
        if (index < mRelativeIndexMapForPattern.size())
            return mRelativeIndexMapForPattern.get(index);
        else
            // past the known entries, cycle through the repeated part of the pattern
            return mRelativeIndexMapForPattern.get(mUnRepeatedPattern.size() + (index - mUnRepeatedPattern.size()) % mRepeatedPattern.size());
    }

    public void loadInitialAds(boolean isListEndReached) {
        loadNextUnrepeatedBlockAds(isListEndReached);
    }

    /**
     * Creates page-block-1 data at ordinals 0 to n-1 for each unrepeated ad, overwriting existing
     * entries. Loads start only when isListEndReached is true.
     */
    void loadNextUnrepeatedBlockAds(boolean isListEndReached) {
        int index = 0;

        for (int i = 0; i < mUnRepeatedPattern.size(); i++) {
            int key = mUnRepeatedPattern.keyAt(i);
            AdContentData adContentData = new AdContentData(mUnRepeatedPattern.get(key).getSpanY(), 1);
            mAdsData.put(index, adContentData);
            if (isListEndReached) {
                setUpAndLoadAds(adContentData);
            }
            index++;
        }
    }

    /**
     * Detaches the listener from each PublisherAdView before destroying it, so no callback reaches
     * a destroyed view, then drops all data.
     */
    public void resetData(boolean isListEndReached) {

        for (int i = 0; i < mAdsData.size(); i++) {
            int key = mAdsData.keyAt(i);
            if (mAdsData.get(key).getAdView() instanceof PublisherAdView) {
                ((PublisherAdView) mAdsData.get(key).getAdView()).setAdListener(null);
                ((PublisherAdView) mAdsData.get(key).getAdView()).destroy();
            }
            mAdsData.get(key).setAdView(null);
        }
        mAdsData.clear();

        if (isListEndReached)
            loadNextUnrepeatedBlockAds(isListEndReached);
    }

    /**
     * Rebuilds all pattern state from layoutItem, then creates and loads the unrepeated ads. Until
     * this runs, getAdsView returns only null.
     */
    public void saveLayoutPattern(LayoutItem layoutItem) {
        mUnRepeatedPattern.clear();
        mRepeatedPattern.clear();
        mRelativeIndexMapForPattern.clear();
        mLastIndexOfUnRepeatedPattern = -1;
        saveLayoutPattern(layoutItem.getUnRepeatedList(), 1, mLastIndexOfUnRepeatedPattern);
        saveLayoutPattern(layoutItem.getRepeatedList(), 2, mLastIndexOfUnRepeatedPattern);
        mNoOfRepeatedAdItems = mRepeatedPattern.size();
        loadInitialAds(true);
    }
}
