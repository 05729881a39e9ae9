/*
 * Retrofit service for the backend, with every call returning a raw JsonObject: a
 * user-verification GET, a JSON POST to the base URL, and a password-grant token POST that sends
 * its credentials as query parameters.
 */
package com.belneno.gov.ae.retrofit;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RetrofitManger {

    @GET("UserVerification?")
    Call<JsonObject> callGetApi(@Query("username") String username, @Query(value = "password", encoded = true) String password);

    /**
     * "." resolves to the base URL itself, so the body is posted to the trailing-slash URL that
     * RetrofitClient builds.
     */
    @POST(".")
    Call<JsonObject> callPostApi(@Body JsonObject registrationData);

    @POST("token?grant_type=password")
    Call<JsonObject> callPostApi(
            @Query("client_id") String client_id,
            @Query("client_secret") String client_secret,
            @Query("username") String username,
            @Query("password") String password
    );
}
