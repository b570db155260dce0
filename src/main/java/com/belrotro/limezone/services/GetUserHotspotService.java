/*
 * Retrofit interface that posts a GetUserHotspot body to a caller-supplied URL; the same model
 * type carries the answer back.
 */
package com.belrotro.limezone.services;

import com.belrotro.limezone.models.GetUserHotspot;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface GetUserHotspotService {
    @POST
    Call<GetUserHotspot> getHotspot(@Url String url, @Body GetUserHotspot getUserHotspot);
}
