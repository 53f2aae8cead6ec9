package com.syrato.ppssdk.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient

/**
 * Sends every request to the server named by the system property ppssdk.server (else the
 * environment variable PPSSDK_SERVER), e.g. "http://127.0.0.1:8089": scheme, host and port are
 * replaced, path and query kept. Read per request; unset or blank leaves the URL as given.
 */
internal fun OkHttpClient.Builder.serverOverride(): OkHttpClient.Builder = addInterceptor { chain ->
    val server = (System.getProperty("ppssdk.server") ?: System.getenv("PPSSDK_SERVER"))?.trim()?.toHttpUrlOrNull()
    val request = chain.request()
    if (server == null) chain.proceed(request)
    else chain.proceed(request.newBuilder().url(request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()).build())
}
