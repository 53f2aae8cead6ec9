package com.syrato.ppssdk.models.refund

import com.squareup.moshi.Json

/**
 * Refund Response Model
 */
data class RefundResponse(
  @Json(name = "return_amount")
  private val returnAmount: String,
  @Json(name = "purchased_products_to_return")
  private val products: List<RefundProduct>,
  @Json(name = "note")
  private val note: String,
  @Json(name = "status")
  private val status: Int?
)
