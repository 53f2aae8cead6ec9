/*
 * Reads the card the payment confirmation charges from its navigation bundle.
 * PaymentGoogleSummaryFragmentDirections writes it under "card", and fromBundle fails when that
 * key is missing.
 */
package com.syrato.ppssdk.presentation.payments.confirmation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.syrato.ppssdk.models.cards.CardModel;

/**
 * Arguments of the payment confirmation: the card being charged.
 */
public class ConfirmationFragmentArgs implements NavArgs {
    private CardModel card;

    private ConfirmationFragmentArgs() {
    }

    public static ConfirmationFragmentArgs fromBundle(Bundle bundle) {
        ConfirmationFragmentArgs __result = new ConfirmationFragmentArgs();
        // Set before reading so the parcelled card is rebuilt with this library's class loader.
        bundle.setClassLoader(ConfirmationFragmentArgs.class.getClassLoader());
        __result.card = (CardModel) required(bundle, "card");
        return __result;
    }

    public CardModel getCard() {
        return card;
    }

    /**
     * Only absence throws; a stored null passes the check and becomes a null card.
     */
    private static Object required(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
        }
        return bundle.get(key);
    }
}
