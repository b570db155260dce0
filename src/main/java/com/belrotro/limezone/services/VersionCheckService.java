/*
 * Retrofit interface that posts a VersionCheck body to a caller-supplied URL.
 */
package com.belrotro.limezone.services;

import com.belrotro.limezone.models.VersionCheck;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface VersionCheckService {
    @POST
    Call<VersionCheck> checkVersion(@Url String url, @Body VersionCheck versionCheck);
}
