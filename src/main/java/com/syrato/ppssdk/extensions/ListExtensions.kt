package com.syrato.ppssdk.extensions

import com.syrato.ppssdk.models.main.MainProductModel

/**
 * Joins two optional lists, first before second; a null list counts as empty.
 */
fun joinLists(first: List<MainProductModel>?, second: List<MainProductModel>?): List<MainProductModel> =
    first.orEmpty() + second.orEmpty()
