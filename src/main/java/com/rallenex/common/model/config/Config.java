/*
 * Gson-mapped "config" section of ModuleConfig. It holds the steroid and around module settings,
 * lists of ad and games base URLs, valid around web URLs and FCM channels. Any key missing from
 * the JSON leaves its field null.
 */
package com.rallenex.common.model.config;

import com.google.gson.annotations.SerializedName;
import com.rallenex.common.fcm.FcmChannel;
import com.rallenex.common.model.ad.AdsBaseUrl;
import com.rallenex.common.model.games.GamesBaseUrl;

import java.util.List;

public class Config {

    @SerializedName("steroid")
    private ModuleSteroid mModuleSteroid;

    @SerializedName("around")
    private ModuleAround mModuleAround;

    @SerializedName("ads_url")
    private List<AdsBaseUrl> mAdsBaseUrl;

    @SerializedName("games_base_url")
    private List<GamesBaseUrl> mGamesBaseUrl;

    /**
     * Plain URL strings, unlike the name-and-URL entries of the other URL lists.
     */
    @SerializedName("around_web_urls")
    private List<String> mAroundWebValidUrls;

    @SerializedName("fcmchannels")
    private List<FcmChannel> mFcmChannels;

    public List<AdsBaseUrl> getAdsBaseUrl() {
        return mAdsBaseUrl;
    }

    public List<String> getAroundWebValidUrls() {
        return mAroundWebValidUrls;
    }

    public List<FcmChannel> getFcmChannels() {
        return mFcmChannels;
    }

    public List<GamesBaseUrl> getGamesBaseUrl() {
        return mGamesBaseUrl;
    }

    public ModuleAround getModuleAround() {
        return mModuleAround;
    }

    public ModuleSteroid getModuleSteroid() {
        return mModuleSteroid;
    }
}
