/*
 * Reads the card for the Google Pay summary from its navigation bundle. fromBundle is the only way
 * to build an instance, and it fails when the "card" key is missing.
 */
package com.syrato.ppssdk.presentation.payments.google_summary;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.syrato.ppssdk.models.cards.CardModel;

/**
 * Arguments of the Google Pay summary: the card to pay with.
 */
public class PaymentGoogleSummaryFragmentArgs implements NavArgs {
    private CardModel card;

    private PaymentGoogleSummaryFragmentArgs() {
    }

    public static PaymentGoogleSummaryFragmentArgs fromBundle(Bundle bundle) {
        PaymentGoogleSummaryFragmentArgs __result = new PaymentGoogleSummaryFragmentArgs();
        // Must come before the read so the parcelled CardModel is rebuilt with this library's
        // class loader rather than the framework's.
        bundle.setClassLoader(PaymentGoogleSummaryFragmentArgs.class.getClassLoader());
        // A stored value of another type throws ClassCastException here.
        __result.card = (CardModel) required(bundle, "card");
        return __result;
    }

    public CardModel getCard() {
        return card;
    }

    /**
     * A key present with a null value passes, so the card can still be null.
     */
    private static Object required(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
        }
        return bundle.get(key);
    }
}
