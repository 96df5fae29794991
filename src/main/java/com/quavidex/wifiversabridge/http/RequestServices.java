/*
 * Declares Retrofit calls to a device's CGI interface, each returning the raw response body for
 * the caller to parse. getSync and setSync use fixed paths resolved against the Retrofit base URL.
 * The @Url methods take the whole request URL from the caller.
 */
package com.quavidex.wifiversabridge.http;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RequestServices {
    @GET("cgi-bin/httpapi.cgi?command=getSynchronousInfoEx")
    Call<ResponseBody> getSync();

    @GET()
    Call<ResponseBody> getMulVol(@Url String url);

    @GET()
    Call<ResponseBody> setMulChannel(@Url String url);

    @GET()
    Call<ResponseBody> setMulVol(@Url String url);

    @GET()
    Call<ResponseBody> setSlaveVol(@Url String url);

    @GET()
    Call<ResponseBody> setSlaveChannel(@Url String url);

    @GET()
    Call<ResponseBody> removeSync(@Url String url);


    /**
     * Each map entry is sent as one form-encoded field in the POST body.
     */
    @FormUrlEncoded
    @POST("cgi-bin/postsynchronousinfoex.cgi")
    Call<ResponseBody> setSync(@FieldMap Map<String,Object> params);
}
