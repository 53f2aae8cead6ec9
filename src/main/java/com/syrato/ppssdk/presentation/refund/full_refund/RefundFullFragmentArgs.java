/*
 * Reads the full refund's one required order argument from a navigation Bundle. It throws
 * IllegalArgumentException when the key is absent.
 */
package com.syrato.ppssdk.presentation.refund.full_refund;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.syrato.ppssdk.models.order.Order;

/**
 * Arguments of the full refund: the order.
 */
public class RefundFullFragmentArgs implements NavArgs {
    private Order order;

    private RefundFullFragmentArgs() {
    }

    public static RefundFullFragmentArgs fromBundle(Bundle bundle) {
        RefundFullFragmentArgs __result = new RefundFullFragmentArgs();
        // Set before reading, so the parcelled Order is rebuilt with this class's loader.
        bundle.setClassLoader(RefundFullFragmentArgs.class.getClassLoader());
        // An order stored as null passes the presence check and yields a null order.
        __result.order = (Order) required(bundle, "order");
        return __result;
    }

    public Order getOrder() {
        return order;
    }

    private static Object required(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
        }
        return bundle.get(key);
    }
}
