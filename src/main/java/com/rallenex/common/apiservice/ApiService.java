/*
 * Retrofit endpoints for two GET requests, each taking a full URL through @Url. getAdUnitConfig
 * wraps its result in Response so callers can read headers and a null body, while fetchAppConfig
 * emits only the parsed body.
 */
package com.rallenex.common.apiservice;

import io.reactivex.Observable;

import com.rallenex.common.model.ad.AdUnitConfig;
import com.rallenex.common.model.config.ModuleConfig;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Observable<ModuleConfig> fetchAppConfig(@Url String url);

    @GET
    Observable<Response<AdUnitConfig>> getAdUnitConfig(@Url String url);
}
