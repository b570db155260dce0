/*
 * Retrofit interface that posts a Verify body to a caller-supplied URL and reads the reply as a
 * SuccessResponse.
 */
package com.belrotro.limezone.services;

import com.belrotro.limezone.models.SuccessResponse;
import com.belrotro.limezone.models.Verify;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface VerifyService {
    @POST
    Call<SuccessResponse> verify(@Url String url, @Body Verify verify);
}
