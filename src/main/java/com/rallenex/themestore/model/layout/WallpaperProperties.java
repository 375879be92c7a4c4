package com.rallenex.themestore.model.layout;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

/**
 * Pairs a display name with an API URL. Both are plain Strings and are never checked here.
 */
public class WallpaperProperties {

    @a_2
    @c_2(a = "apiUrl")
    private String mApiUrl;

    @a_2
    @c_2(a = "name")
    private String mName;

    public String getApiUrl() {
        return mApiUrl;
    }

    public String getName() {
        return mName;
    }

    public void setApiUrl(String apiUrl) {
        mApiUrl = apiUrl;
    }

    public void setName(String name) {
        mName = name;
    }
}
