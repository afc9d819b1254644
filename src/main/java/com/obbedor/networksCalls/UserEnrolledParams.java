/*
 * Retrofit endpoint that POSTs a JSON list of UserEnrolled to userenrolled and expects such a list
 * in reply.
 */
package com.obbedor.networksCalls;

import com.obbedor.model.UserEnrolled;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface UserEnrolledParams {
    @Headers("Content-Type: application/json")
    @POST("userenrolled")
    Call<List<UserEnrolled>> enrolledUser (@Body List<UserEnrolled> details);
}
