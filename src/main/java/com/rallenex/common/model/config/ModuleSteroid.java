/*
 * Gson-mapped steroid-module setting with one integer, which is 0 when its key is missing.
 */
package com.rallenex.common.model.config;

import com.google.gson.annotations.SerializedName;

public class ModuleSteroid {

    @SerializedName("token_source_anum")
    private int mTokenSourceAnum;

    public int getTokenSourceAnum() {
        return mTokenSourceAnum;
    }
}
