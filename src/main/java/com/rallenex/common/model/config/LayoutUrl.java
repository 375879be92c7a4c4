package com.rallenex.common.model.config;

import com.google.a.a.c_2;

/**
 * Named URL entry from the JSON "url" and "name" keys.
 */
public class LayoutUrl {
    @c_2(a = "url")
    private String mUrl;

    @c_2(a = "name")
    private String mName;

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
