/*
 * Reads the refund type choice's one required order argument from a navigation Bundle. A
 * navigation that leaves it out fails in fromBundle with IllegalArgumentException.
 */
package com.syrato.ppssdk.presentation.refund.select_type;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.syrato.ppssdk.models.order.Order;

/**
 * Arguments of the refund type choice: the order.
 */
public class RefundSelectTypeFragmentArgs implements NavArgs {
    private Order order;

    private RefundSelectTypeFragmentArgs() {
    }

    public static RefundSelectTypeFragmentArgs fromBundle(Bundle bundle) {
        RefundSelectTypeFragmentArgs __result = new RefundSelectTypeFragmentArgs();
        // Set before any read, so the Order parcel is rebuilt with this class's loader.
        bundle.setClassLoader(RefundSelectTypeFragmentArgs.class.getClassLoader());
        __result.order = (Order) required(bundle, "order");
        return __result;
    }

    public Order getOrder() {
        return order;
    }

    private static Object required(Bundle bundle, String key) {
        // Tests presence only, so a key holding null returns null.
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
        }
        return bundle.get(key);
    }
}
