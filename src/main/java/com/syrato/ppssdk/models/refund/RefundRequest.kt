package com.syrato.ppssdk.models.refund

import com.squareup.moshi.Json

/**
 * Refund Request Model
 */
data class RefundRequest(
  @Json(name = "return_amount")
  private val returnAmount: String,
  @Json(name = "purchased_products")
  private val products: List<String>,
  @Json(name = "note")
  private val note: String
)
