/*
 * Retrofit interface that POSTs a Register body to a caller-supplied URL.
 */
package com.belrotro.limezone.services;

import com.belrotro.limezone.models.Register;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RegisterService {
    @POST
    Call<Register> createRegister(@Url String url, @Body Register register);
}
