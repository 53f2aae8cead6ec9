/*
 * Pairs a list of products with a nullable next string.
 */
package com.syrato.ppssdk.models.products

class ProductResponse @JvmOverloads constructor(val results: List<Product>, val next: String?)
