/*
 * Declares four Retrofit JSON POST calls for sign-in, social sign-in, sign-up and password reset.
 * Each call takes its target address and a flat string map that is sent as the JSON body.
 */
package com.syrato.ppssdk.network.login

import com.syrato.ppssdk.models.login.LoginResponse
import com.syrato.ppssdk.models.login.ResetPasswordModel

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface LoginApi {
    /**
     * Returning Response rather than the bare model means HTTP error statuses come back to the
     * caller to inspect instead of being thrown.
     */
    @Headers("Content-Type: application/json")
    @POST
    suspend fun login(@Url path : String,@Body body : Map<String,String>): Response<LoginResponse>

    @Headers("Content-Type: application/json")
    @POST
    suspend fun facebookLogin(@Url path : String,@Body body : Map<String,String>): Response<LoginResponse>

    @Headers("Content-Type: application/json")
    @POST
    suspend fun register(@Url path : String,@Body body : Map<String,String>): Response<LoginResponse>

    @Headers("Content-Type: application/json")
    @POST
    suspend fun resetPassword(@Url path : String,@Body body : Map<String,String>) :Response<ResetPasswordModel>
}
