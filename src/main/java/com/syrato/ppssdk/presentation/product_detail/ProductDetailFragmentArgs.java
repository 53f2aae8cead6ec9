/*
 * Rebuilds the product detail's arguments from a navigation Bundle. eventId must be present, while
 * item is read only if it is there.
 */
package com.syrato.ppssdk.presentation.product_detail;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.syrato.ppssdk.models.third_party.DetailModel;

/**
 * Arguments of the product detail: the event id and, when the caller has it, the item (null otherwise).
 */
public class ProductDetailFragmentArgs implements NavArgs {
    private String eventId;
    private DetailModel item;

    private ProductDetailFragmentArgs() {
    }

    public static ProductDetailFragmentArgs fromBundle(Bundle bundle) {
        ProductDetailFragmentArgs __result = new ProductDetailFragmentArgs();
        bundle.setClassLoader(ProductDetailFragmentArgs.class.getClassLoader());
        // Throws IllegalArgumentException when the key is absent. An eventId stored as null still
        // passes.
        __result.eventId = (String) required(bundle, "eventId");
        // There is no presence check here, so a missing item key gives null, as does a stored
        // null. A value of another type throws ClassCastException.
        __result.item = (DetailModel) bundle.get("item");
        return __result;
    }

    public String getEventId() {
        return eventId;
    }

    public DetailModel getItem() {
        return item;
    }

    private static Object required(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
        }
        return bundle.get(key);
    }
}
