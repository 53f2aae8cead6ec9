/*
 * Sealed base type for the image kinds a Brand holds.
 */
package com.syrato.ppssdk.config

sealed class Image
