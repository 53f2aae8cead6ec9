/*
 * Holds one shared Moshi instance with the custom adapters and exposes it for parsing from
 * strings, from readers and through Retrofit. The custom adapters are added before
 * KotlinJsonAdapterFactory, so Moshi consults them first for their types.
 */
package com.syrato.ppssdk.utils.parse

import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Converter
import retrofit2.converter.moshi.MoshiConverterFactory

object Parser {
    private val parser = Moshi.Builder()
        .add(ImageAdapter())
        .add(ColorAdapter())
        .add(NullableLongAdapter())
        .add(NullableStringAdapter())
        .add(CardTypeAdapter())
        .add(OrderStatusAdapter())
        .add(CategoryTypeAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Malformed JSON makes Moshi throw rather than return null.
     */
    fun <T : Any> fromJson(json: String, classOfT: Class<T>): T? =
        parser.adapter(classOfT).fromJson(json)

    fun <T : Any> fromJson(reader: JsonReader, classOfT: Class<T>): T? =
        parser.adapter(classOfT).fromJson(reader)

    fun <T> toJson(item: T, classOfT: Class<T>): String =
        parser.adapter(classOfT).toJson(item)

    fun factory(): Converter.Factory {
        // Retrofit converts bodies with this same Moshi instance, so the same adapters apply to
        // network calls.
        return MoshiConverterFactory.create(parser)
    }
}
