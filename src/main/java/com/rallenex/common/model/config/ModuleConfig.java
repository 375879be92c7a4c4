/*
 * Top-level Gson model that splits the module JSON into its config settings and its named URL
 * lists.
 */
package com.rallenex.common.model.config;

import com.google.gson.annotations.SerializedName;

public class ModuleConfig {

    @SerializedName("config")
    private Config mConfig;

    @SerializedName("urls")
    private Urls mUrls;

    public Config getConfig() {
        return mConfig;
    }

    public Urls getUrls() {
        return mUrls;
    }
}
