/*
 * Lists the order payment statuses with their integer codes, and adds extensions that map a status
 * to a readable label, a colour and an image resource. @file:JvmName fixes the Java class name
 * under which these top-level extensions are reached.
 */
@file:JvmName("OrderStatusKt")

package com.syrato.ppssdk.models.order

import android.content.Context
import androidx.core.content.ContextCompat
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R

/**
 * Each status carries an integer code; the codes run 1 to 5, then jump to 98 and 99.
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

/**
 * A null status yields an empty label.
 */
fun OrderStatus?.getStatusName(): String {
    return when(this) {
        OrderStatus.NOT_STARTED -> "Not Started"
        OrderStatus.WAIT_FOR_COMMITMENT -> "Wait For Commitment"
        OrderStatus.FAILED -> "Failed"
        OrderStatus.FINALIZED -> "Finalized"
        OrderStatus.PARTLY_PAID -> "Partly Paid"
        OrderStatus.TIMEOUT -> "Timeout"
        OrderStatus.PROCESSING_ERROR -> "Processing Error"
        else -> ""
    }
}

/**
 * FINALIZED uses the confirmed colour, and the three failure states share the cancelled colour.
 * NOT_STARTED, WAIT_FOR_COMMITMENT and PARTLY_PAID fall back to the brand's main colour.
 */
fun OrderStatus.statusColor(context: Context) = when (this) {
    OrderStatus.FINALIZED -> ContextCompat.getColor(context, R.color.pps_sdk_order_confirmed)
    OrderStatus.FAILED, OrderStatus.TIMEOUT, OrderStatus.PROCESSING_ERROR -> ContextCompat.getColor(context, R.color.pps_sdk_order_cancelled)
    else -> PPSSDK.brand.mainColor
}

/**
 * A null status returns the transparent colour resource id in place of a drawable id.
 */
fun OrderStatus?.getImageRes() = when(this) {
    OrderStatus.NOT_STARTED -> R.drawable.pps_sdk_not_started
    OrderStatus.WAIT_FOR_COMMITMENT -> R.drawable.pps_sdk_wait
    OrderStatus.FAILED -> R.drawable.pps_sdk_fail
    OrderStatus.FINALIZED -> R.drawable.pps_sdk_finalized
    OrderStatus.PARTLY_PAID -> R.drawable.pps_sdk_partlypaid
    OrderStatus.TIMEOUT -> R.drawable.pps_sdk_timeout
    OrderStatus.PROCESSING_ERROR -> R.drawable.pps_sdk_processerror
    else -> R.color.pps_sdk_transparent
}
