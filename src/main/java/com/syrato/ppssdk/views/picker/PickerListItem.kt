/*
 * Text and id for one picker row; priceValue may be blank.
 */
package com.syrato.ppssdk.views.picker

interface PickerListItem {
    val name: String
    val id: String
    val priceValue: String
}
