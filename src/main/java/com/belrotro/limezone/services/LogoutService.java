/*
 * Retrofit interface for hotspot logout; like login, it takes a full URL and sends the credentials
 * as form fields with a fixed user-agent header.
 */
package com.belrotro.limezone.services;

import com.belrotro.limezone.models.Logout;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LogoutService {
    @Headers({
            "user-agent:LimeZoneAndroidApp"
    })
    @POST()
    @FormUrlEncoded
    Call<Logout> createLogout(@Url String url, @Field("username") String username, @Field("password") String password);
}
