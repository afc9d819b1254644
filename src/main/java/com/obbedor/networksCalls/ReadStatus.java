/*
 * Retrofit endpoint that POSTs one ScoreData as JSON to checkstatus and expects a list of
 * ScoreData in reply.
 */
package com.obbedor.networksCalls;

import com.obbedor.model.ScoreData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ReadStatus {
    @Headers("Content-Type: application/json")
    @POST("checkstatus")
    Call<List<ScoreData>> repoStatus (@Body ScoreData scoredata);
}
