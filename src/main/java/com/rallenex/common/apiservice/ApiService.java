package com.rallenex.common.apiservice;

import a.b.g_2;

import com.rallenex.common.model.ad.AdUnitConfig;
import com.rallenex.common.model.config.ModuleConfig;

import d.c.f;
import d.c.x;
import d.m;

public interface ApiService {

    /**
     * Both calls take a full URL at run time rather than a fixed relative path.
     */
    @f
    g_2<ModuleConfig> fetchAppConfig(@x String url);

    @f
    g_2<m<AdUnitConfig>> getAdUnitConfig(@x String url);
}
