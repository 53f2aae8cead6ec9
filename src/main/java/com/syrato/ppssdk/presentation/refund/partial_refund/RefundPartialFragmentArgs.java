/*
 * Reads the partial refund's order and selected products from a navigation Bundle. Both keys are
 * required, and toArray turns the products into a typed PurchaseProduct[]. The keys match those
 * that SelectProductsFragmentDirections puts.
 */
package com.syrato.ppssdk.presentation.refund.partial_refund;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.syrato.ppssdk.models.order.Order;
import com.syrato.ppssdk.models.order.PurchaseProduct;

import java.util.Arrays;

/**
 * Arguments of the partial refund: the order and the products selected for it.
 */
public class RefundPartialFragmentArgs implements NavArgs {
    private Order order;
    private PurchaseProduct[] selectedProducts;

    private RefundPartialFragmentArgs() {
    }

    public static RefundPartialFragmentArgs fromBundle(Bundle bundle) {
        RefundPartialFragmentArgs __result = new RefundPartialFragmentArgs();
        // Set first, so Order and PurchaseProduct parcels are rebuilt with this class's loader.
        bundle.setClassLoader(RefundPartialFragmentArgs.class.getClassLoader());
        __result.order = (Order) required(bundle, "order");
        // An empty stored array gives an empty PurchaseProduct[0] and a stored null gives null. A
        // value that is not a Parcelable array throws ClassCastException.
        __result.selectedProducts = toArray((Parcelable[]) required(bundle, "selectedProducts"));
        return __result;
    }

    public Order getOrder() {
        return order;
    }

    public PurchaseProduct[] getSelectedProducts() {
        return selectedProducts;
    }

    private static Object required(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
        }
        return bundle.get(key);
    }

    private static PurchaseProduct[] toArray(Parcelable[] values) {
        // An unparcelled bundle holds a Parcelable[], not the typed array.
        return values == null ? null : Arrays.copyOf(values, values.length, PurchaseProduct[].class);
    }
}
