/*
 * Reads the refund product selection's required order from a navigation Bundle. A missing key
 * throws IllegalArgumentException naming that key.
 */
package com.syrato.ppssdk.presentation.refund.select_products;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.syrato.ppssdk.models.order.Order;

/**
 * Arguments of the refund product selection: the order.
 */
public class SelectProductsFragmentArgs implements NavArgs {
    private Order order;

    private SelectProductsFragmentArgs() {
    }

    public static SelectProductsFragmentArgs fromBundle(Bundle bundle) {
        SelectProductsFragmentArgs __result = new SelectProductsFragmentArgs();
        // Needed before reading, so the parcelled Order is rebuilt with this class's loader.
        bundle.setClassLoader(SelectProductsFragmentArgs.class.getClassLoader());
        // An order stored as null passes the presence check. A value of another type throws
        // ClassCastException.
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
