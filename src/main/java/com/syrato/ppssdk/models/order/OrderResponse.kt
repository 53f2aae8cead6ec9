/*
 * Wraps an array of orders together with a count and an optional next string.
 */
package com.syrato.ppssdk.models.order

class OrderResponse(val count: Int, val results: Array<Order>, val next: String?)
