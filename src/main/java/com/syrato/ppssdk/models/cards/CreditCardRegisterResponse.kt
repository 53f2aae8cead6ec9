package com.syrato.ppssdk.models.cards

import com.squareup.moshi.Json

data class CreditCardRegisterResponse(@Json(name = "credit_card") val creditCard: CreditCard)
