/*
 * Pairs a currency string with a list of BuyItem values to pay for.
 */
package com.syrato.ppssdk.models

data class CreatePaymentRequestBody(val currency: String, val items: List<BuyItem>)
