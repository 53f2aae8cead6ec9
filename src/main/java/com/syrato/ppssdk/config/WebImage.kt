package com.syrato.ppssdk.config

/**
 * An image loaded from url through PPSSDK.imageLoader.
 */
data class WebImage(val url: String) : Image()
