/*
 * Describes an attribute by its name, description and icon string.
 */
package com.syrato.ppssdk.models.products

interface ProductAttribute {
    val attributeName: String
    val attributeDescription: String
    val attributeIcon: String
}
