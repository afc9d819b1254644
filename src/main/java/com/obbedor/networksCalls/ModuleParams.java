/*
 * Retrofit endpoint that POSTs a JSON list of ModuleData to coursedetails and expects a ModuleData
 * list in reply.
 */
package com.obbedor.networksCalls;

import com.obbedor.model.ModuleData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ModuleParams {

    @Headers("Content-Type: application/json")
    @POST("coursedetails")
    Call<List<ModuleData>> courseDetail (@Body List<ModuleData> details);
}
