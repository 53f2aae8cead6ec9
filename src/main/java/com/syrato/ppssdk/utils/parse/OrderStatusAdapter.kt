/*
 * Moshi adapter that writes OrderStatus as its integer value and reads integers back into
 * OrderStatus.
 */
package com.syrato.ppssdk.utils.parse

import com.syrato.ppssdk.models.order.OrderStatus
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class OrderStatusAdapter {
    @ToJson
    fun toJson(status: OrderStatus): Int {
        return status.value
    }

    @FromJson
    fun fromJson(value: Int): OrderStatus {
        // Codes 1 to 5 and 98 are mapped; any other value, such as 6 or 99, becomes
        // PROCESSING_ERROR.
        return when(value) {
            1 -> OrderStatus.NOT_STARTED
            2 -> OrderStatus.WAIT_FOR_COMMITMENT
            3 -> OrderStatus.FAILED
            4 -> OrderStatus.FINALIZED
            5 -> OrderStatus.PARTLY_PAID
            98 -> OrderStatus.TIMEOUT
            /* PROCESSING_ERROR */
            else -> OrderStatus.PROCESSING_ERROR
        }
    }
}
