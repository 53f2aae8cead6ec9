/*
 * Reads the order id and the order handed to the order details screen. Unlike the other argument
 * classes here, it checks no key, so fromBundle never throws because a key is absent.
 */
package com.syrato.ppssdk.presentation.order.detail;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.syrato.ppssdk.models.order.Order;

/**
 * Arguments of the order details screen. Either may be absent; an absent one reads as null.
 */
public class OrderDetailsFragmentArgs implements NavArgs {
    private String orderId;
    private Order order;

    private OrderDetailsFragmentArgs() {
    }

    public static OrderDetailsFragmentArgs fromBundle(Bundle bundle) {
        OrderDetailsFragmentArgs __result = new OrderDetailsFragmentArgs();
        // Needed before reading so the parcelled Order is rebuilt with this library's class
        // loader.
        bundle.setClassLoader(OrderDetailsFragmentArgs.class.getClassLoader());
        __result.orderId = (String) bundle.get("orderId");
        // Throws ClassCastException only when the key holds something other than an Order.
        __result.order = (Order) bundle.get("order");
        return __result;
    }

    public String getOrderId() {
        return orderId;
    }

    public Order getOrder() {
        return order;
    }
}
