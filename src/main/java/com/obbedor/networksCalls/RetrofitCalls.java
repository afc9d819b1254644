/*
 * Builds the single shared Retrofit instance that the service interfaces are created from, with
 * Gson converting request and response bodies.
 */
package com.obbedor.networksCalls;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.obbedor.services.BEUtils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitCalls {
    public static final String PRODUCTION_URL = "https://lms.coursehost.example/android_connect/v1/index.php/";
    public static final String BASE_URL =  BEUtils.serverAddress(PRODUCTION_URL);

    /**
     * Declared before retrofit because static fields initialize in textual order; if the two were
     * swapped, retrofit would be built with a null client.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .addNetworkInterceptor(
                    new StethoInterceptor())
            .build();

    public static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create()).build();

}
