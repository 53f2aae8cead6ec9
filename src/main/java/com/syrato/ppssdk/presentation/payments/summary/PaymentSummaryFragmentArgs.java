/*
 * Reads the payment summary's one card argument back out of a navigation Bundle and exposes it
 * through a getter. fromBundle is the only way to get an instance.
 */
package com.syrato.ppssdk.presentation.payments.summary;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.syrato.ppssdk.models.cards.CardModel;

/**
 * Arguments of the payment summary: the card to pay with.
 */
public class PaymentSummaryFragmentArgs implements NavArgs {
    private CardModel card;

    private PaymentSummaryFragmentArgs() {
    }

    public static PaymentSummaryFragmentArgs fromBundle(Bundle bundle) {
        PaymentSummaryFragmentArgs __result = new PaymentSummaryFragmentArgs();
        // Lets the Bundle rebuild the parcelled card with this class's loader.
        bundle.setClassLoader(PaymentSummaryFragmentArgs.class.getClassLoader());
        __result.card = (CardModel) required(bundle, "card");
        return __result;
    }

    public CardModel getCard() {
        return card;
    }

    private static Object required(Bundle bundle, String key) {
        // Only a missing key throws. A key stored with null passes and gives a null card.
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
        }
        return bundle.get(key);
    }
}
