package com.rallenex.common.model.config;

import com.google.a.a.c_2;

/**
 * Root of the module config JSON, holding the "config" and "urls" objects.
 */
public class ModuleConfig {

    @c_2(a = "config")
    private Config mConfig;

    @c_2(a = "urls")
    private Urls mUrls;

    public Config getConfig() {
        return mConfig;
    }

    public Urls getUrls() {
        return mUrls;
    }
}
