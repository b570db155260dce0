/*
 * Retrofit interface for the session status check, which StatusActivity calls with the hotspot
 * base plus STATUS; the credentials go as form fields with a fixed user-agent.
 */
package com.belrotro.limezone.services;

import com.belrotro.limezone.models.Status;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface StatusService {
    @Headers({
            "user-agent:LimeZoneAndroidApp"
    })
    @POST()
    @FormUrlEncoded
    Call<Status> createStatus(@Url String url, @Field("username") String username, @Field("password") String password);

}
