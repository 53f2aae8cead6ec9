/*
 * Names the two refund kinds offered for an order.
 */
package com.syrato.ppssdk.presentation.refund.select_type

enum class RefundType {
    FULL,PARTIAL
}
