package com.rallenex.common.model.ad;

import com.google.a.a.c_2;

/**
 * Named ads base URL parsed from the "url" and "name" JSON keys.
 */
public class AdsBaseUrl {
    @c_2(a = "url")
    private String url;

    @c_2(a = "name")
    private String name;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
