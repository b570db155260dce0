/*
 * Retrofit interface that POSTs an AdFinished object as the body to a URL the caller passes in
 * full.
 */
package com.belrotro.limezone.services;

import com.belrotro.limezone.models.AdFinished;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AdFinishedService {
    @POST
    Call<AdFinished> adFinished(@Url String url, @Body AdFinished adFinished);
}
