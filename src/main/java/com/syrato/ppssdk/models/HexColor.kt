/*
 * Moshi JSON qualifier annotation, retained at runtime so Moshi can read it.
 */
package com.syrato.ppssdk.models

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class HexColor
