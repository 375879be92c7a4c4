package com.rallenex.common.model.config;

import com.google.a.a.c_2;

/**
 * Holds one int from "token_source_anum"; it is 0 when the key is absent.
 */
public class ModuleSteroid {

    @c_2(a = "token_source_anum")
    private int mTokenSourceAnum;

    public int getTokenSourceAnum() {
        return mTokenSourceAnum;
    }
}
