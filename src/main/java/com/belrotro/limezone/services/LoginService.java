/*
 * Retrofit interface for hotspot login: the caller passes the full URL, and username and password
 * go as form-encoded fields under a fixed user-agent header.
 */
package com.belrotro.limezone.services;

import com.belrotro.limezone.models.Login;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LoginService {
        @Headers({
                "user-agent:LimeZoneAndroidApp"
            })
        @POST()
        @FormUrlEncoded
        Call<Login> createLogin(@Url String url, @Field("username") String username, @Field("password") String password);
}
