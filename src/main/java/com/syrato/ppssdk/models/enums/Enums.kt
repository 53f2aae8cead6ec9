/*
 * Exposes a map from Int event type codes to name strings, created empty and typed as read-only.
 */
package com.syrato.ppssdk.models.enums

import androidx.collection.ArrayMap

object Enums {
    val eventTypeNames: Map<Int, String> = ArrayMap<Int, String>()
}
