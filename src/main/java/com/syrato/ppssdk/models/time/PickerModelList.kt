/*
 * Moshi wrapper holding an optional array of picker models under result.
 */
package com.syrato.ppssdk.models.time

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PickerModelList {
    var result: Array<PickerModel>? = null
}
