package com.syrato.ppssdk.models.order

/**
 * value holds a numeric code. Parcels store the constant name, not value.
 */
enum class OrderStatus(val value: Int) {
    NOT_STARTED(1),
    WAIT_FOR_COMMITMENT(2),
    FAILED(3),
    FINALIZED(4),
    PARTLY_PAID(5),
    TIMEOUT(98),
    PROCESSING_ERROR(99)
}
