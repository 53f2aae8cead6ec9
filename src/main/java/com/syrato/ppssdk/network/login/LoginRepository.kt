/*
 * Sends account requests for sign-in, Facebook sign-in, sign-up and password reset by packing the
 * inputs into string maps and posting them through a lazily built LoginApi client. Each method
 * reads its endpoint address from the SDK's web configuration at call time. Results come back as
 * raw Response objects for callers to check.
 */
package com.syrato.ppssdk.network.login

import com.facebook.AccessToken
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.config.WebConfig
import com.syrato.ppssdk.models.login.LoginResponse
import com.syrato.ppssdk.models.login.ResetPasswordModel
import com.syrato.ppssdk.network.serverOverride
import com.syrato.ppssdk.utils.parse.Parser

import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit

class LoginRepository {

    /**
     * Built once, on first use, so no HTTP client or converter is created until a request is made;
     * relative endpoint paths passed later resolve against the base address set here.
     */
    private val service : LoginApi by lazy{
        Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(Parser.factory())
                .client(OkHttpClient.Builder().serverOverride().build())
                .build()
                .create(LoginApi::class.java)
    }

    /**
     * A getter rather than a stored copy, so every request reads the SDK's configuration afresh.
     */
    private val webConfig: WebConfig
        get() = PPSSDK.webConfig

    suspend fun login(email :  String , password : String): Response<LoginResponse> = service.login(
            webConfig.signIn,
             mapOf(
                    "username" to email ,
                    "password" to password
            )
    )

    /**
     * Sends the Facebook user id and token taken from the given access token, not an email and
     * password.
     */
    suspend fun loginFacebook(accessToken: AccessToken): Response<LoginResponse> = service.facebookLogin(
            webConfig.signInFb,
            mapOf(
                    "user_id" to accessToken.userId,
                    "access_token" to accessToken.token
            )
    )

    suspend fun register(fName : String, lName: String , email : String, password : String): Response<LoginResponse>  = service.register(
            webConfig.signUp,
            mapOf(
                    "email" to email ,
                    "password" to password ,
                    "first_name" to fName ,
                    "last_name" to lName
            )
    )

    suspend fun resetPassword(email: String): Response<ResetPasswordModel> = service.resetPassword(
            webConfig.forgotPassword,
            mapOf("email" to email)
    )
}
