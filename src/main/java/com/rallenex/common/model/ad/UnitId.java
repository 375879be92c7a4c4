package com.rallenex.common.model.ad;

import com.google.a.a.c_2;

import java.util.List;

/**
 * Ad unit properties and the screen names they apply to; either list may be null.
 */
public class UnitId {

    @c_2(a = "properties")
    private List<Property> mProperties;

    @c_2(a = "screens")
    private List<String> mScreens;

    public List<Property> getProperties() {
        return mProperties;
    }

    public List<String> getScreens() {
        return mScreens;
    }

}
