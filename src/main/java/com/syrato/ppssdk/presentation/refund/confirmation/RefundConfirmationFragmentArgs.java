/*
 * Rebuilds the refund confirmation's four arguments from a navigation Bundle. All four are
 * required, and the products array is turned into its typed form before it is stored. The keys
 * match those that the full and partial refund directions put.
 */
package com.syrato.ppssdk.presentation.refund.confirmation;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.syrato.ppssdk.models.order.Order;
import com.syrato.ppssdk.models.order.PurchaseProduct;

import java.util.Arrays;

/**
 * Arguments of the refund confirmation: the order, the reason, the amount text and the products claimed.
 */
public class RefundConfirmationFragmentArgs implements NavArgs {
    private Order order;
    private String note;
    private String amount;
    private PurchaseProduct[] selectedProducts;

    private RefundConfirmationFragmentArgs() {
    }

    public static RefundConfirmationFragmentArgs fromBundle(Bundle bundle) {
        RefundConfirmationFragmentArgs __result = new RefundConfirmationFragmentArgs();
        // Lets the Bundle unparcel Order and PurchaseProduct values with this class's loader.
        bundle.setClassLoader(RefundConfirmationFragmentArgs.class.getClassLoader());
        __result.order = (Order) required(bundle, "order");
        __result.note = (String) required(bundle, "note");
        __result.amount = (String) required(bundle, "amount");
        // An array stored as null passes the check and becomes null. Otherwise two stored
        // products, for example, give a new PurchaseProduct[2] holding the same two objects.
        __result.selectedProducts = toArray((Parcelable[]) required(bundle, "selectedProducts"));
        return __result;
    }

    public Order getOrder() {
        return order;
    }

    public String getNote() {
        return note;
    }

    public String getAmount() {
        return amount;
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

    /**
     * Arrays.copyOf throws ArrayStoreException if any element is not a PurchaseProduct.
     */
    private static PurchaseProduct[] toArray(Parcelable[] values) {
        // An unparcelled bundle holds a Parcelable[], not the typed array.
        return values == null ? null : Arrays.copyOf(values, values.length, PurchaseProduct[].class);
    }
}
