/*
 * Moshi qualifier annotation, kept at runtime, that selects NullableLongAdapter's conversions.
 */
package com.syrato.ppssdk.utils.parse

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class NullableLong
