/*
 * Defines the display getters that order screens use to render an order as text.
 */
package com.syrato.ppssdk.models.order

import com.syrato.ppssdk.models.main.MainModel

interface OrderModel: MainModel {
    fun getOrderStatus(): OrderStatus
    fun getOrderIdentifier(): String
    fun getOrderDate(): String
    fun getOrderTotal(): String
    fun getOrderPaymentInfo(): String?
    fun getOrderQuantity(): String
}
