package com.melrorel.entities.realm

import android.content.Context

@Suppress("UNUSED_PARAMETER")
class PhotoOrVideoRealmModel(private val thumb: String, private val feature: String, val isVideo: Boolean, private val spherical: Boolean) {
    fun getThumbUrl(context: Context): String = thumb

    fun getFeatureUrl(context: Context): String = feature

    fun is360(): Boolean = spherical
}
