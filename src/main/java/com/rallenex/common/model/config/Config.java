package com.rallenex.common.model.config;

import com.google.a.a.c_2;
import com.rallenex.common.fcm.FcmChannel;
import com.rallenex.common.model.ad.AdsBaseUrl;
import com.rallenex.common.model.games.GamesBaseUrl;

import java.util.List;

/**
 * Top-level app config parsed from the JSON "config" object; any module or list absent from the
 * data is null.
 */
public class Config {

    @c_2(a = "steroid")
    private ModuleSteroid mModuleSteroid;

    @c_2(a = "around")
    private ModuleAround mModuleAround;

    @c_2(a = "ads_url")
    private List<AdsBaseUrl> mAdsBaseUrl;

    @c_2(a = "games_base_url")
    private List<GamesBaseUrl> mGamesBaseUrl;

    @c_2(a = "around_web_urls")
    private List<String> mAroundWebValidUrls;

    @c_2(a = "fcmchannels")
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
