/*
 * Retrofit endpoint that POSTs one UserData as JSON to userdetails and expects a list of UserData
 * back.
 */
package com.obbedor.networksCalls;

import com.obbedor.model.UserData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface UserParams {

    @Headers("Content-Type: application/json")
    @POST("userdetails")
    Call<List<UserData>> userDetails (@Body UserData details);
}
