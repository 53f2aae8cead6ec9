/*
 * Carries the order and one purchased product to a ticket page. Callers build an instance with
 * Builder and turn it into a bundle with toBundle. The page reads it back with fromBundle, which
 * needs both keys. Because toBundle always writes both keys, any bundle it produces passes the
 * checks in fromBundle.
 */
package com.syrato.ppssdk.presentation.order.ticket.item;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.syrato.ppssdk.models.order.Order;
import com.syrato.ppssdk.models.order.PurchaseProduct;

/**
 * Arguments of one ticket page: the order and the purchased product it shows.
 */
public class TicketDetailFragmentArgs implements NavArgs {
    private Order order;
    private PurchaseProduct product;

    private TicketDetailFragmentArgs() {
    }

    public static TicketDetailFragmentArgs fromBundle(Bundle bundle) {
        TicketDetailFragmentArgs __result = new TicketDetailFragmentArgs();
        // Set first so the parcelled Order and PurchaseProduct are rebuilt with this library's
        // classes.
        bundle.setClassLoader(TicketDetailFragmentArgs.class.getClassLoader());
        __result.order = (Order) required(bundle, "order");
        __result.product = (PurchaseProduct) required(bundle, "product");
        return __result;
    }

    public Order getOrder() {
        return order;
    }

    public PurchaseProduct getProduct() {
        return product;
    }

    public Bundle toBundle() {
        Bundle __result = new Bundle();
        __result.putParcelable("order", order);
        __result.putParcelable("product", product);
        return __result;
    }

    public static class Builder {
        /**
         * The builder fills one instance and build hands back that same object, so repeated build
         * calls return the same args.
         */
        private final TicketDetailFragmentArgs args = new TicketDetailFragmentArgs();

        public Builder(Order order, PurchaseProduct product) {
            args.order = order;
            args.product = product;
        }

        public TicketDetailFragmentArgs build() {
            return args;
        }
    }

    /**
     * Absent keys throw; a key stored with null, as toBundle writes for a null field, passes the
     * check and yields null.
     */
    private static Object required(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
        }
        return bundle.get(key);
    }
}
