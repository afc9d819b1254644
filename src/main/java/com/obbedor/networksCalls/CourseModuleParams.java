/*
 * Retrofit endpoint that POSTs a JSON list of course modules to coursemodules and expects a list
 * of course modules back.
 */
package com.obbedor.networksCalls;

import com.obbedor.model.CourseModule;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CourseModuleParams {
    @Headers("Content-Type: application/json")
    @POST("coursemodules")
    Call<List<CourseModule>> courseModule (@Body List<CourseModule> details);
}
