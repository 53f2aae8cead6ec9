/*
 * Image backed by an Android resource id, used by Brand defaults.
 */
package com.syrato.ppssdk.config

data class ResourceImage(val resourceId: Int) : Image()
