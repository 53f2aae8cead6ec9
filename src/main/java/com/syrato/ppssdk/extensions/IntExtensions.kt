/*
 * Masks the Int to its low 24 bits, dropping the top byte, before formatting.
 */
package com.syrato.ppssdk.extensions

fun Int.toHex() = String.format("", 0xFFFFFF and this)
