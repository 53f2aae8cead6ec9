/*
 * Declares Retrofit GET calls for outside event data; each caller passes the full request address
 * when it makes the call.
 */
package com.syrato.ppssdk.network.events

import com.syrato.ppssdk.models.third_party.TBEvent
import com.syrato.ppssdk.models.third_party.ThirdPartyResponse

import retrofit2.http.GET
import retrofit2.http.Url

interface ThirdPartyApi {
    @GET
    suspend fun getAllEvent(@Url path : String) :ThirdPartyResponse

    @GET
    suspend fun getEventDetail(@Url path : String) :TBEvent
}
