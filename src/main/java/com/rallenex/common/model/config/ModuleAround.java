package com.rallenex.common.model.config;

import com.google.a.a.c_2;

/**
 * Around module settings; mMaxNotifications is 0 when "maxNotifications" is absent.
 */
public class ModuleAround {

    @c_2(a = "maxNotifications")
    private int mMaxNotifications;

    @c_2(a = "contentid")
    private String mContentId;

    @c_2(a = "utm_source")
    private String mUtmSource;

    @c_2(a = "contenturi")
    private String mContentUri;

    public String getContentId() {
        return mContentId;
    }

    public String getContentUri() {
        return mContentUri;
    }

    public int getMaxNotifications() {
        return mMaxNotifications;
    }

    public String getUtmSource() {
        return mUtmSource;
    }
}
