/*
 * Reads the card the donation screen needs from its navigation bundle. The private constructor
 * leaves fromBundle as the only way to get an instance, and fromBundle fails fast when the card
 * key is absent.
 */
package com.syrato.ppssdk.presentation.donnation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.syrato.ppssdk.models.cards.CardModel;

/**
 * Arguments of the donation screen: the card chosen for payment.
 */
public class DonationFragmentArgs implements NavArgs {
    private CardModel card;

    private DonationFragmentArgs() {
    }

    public static DonationFragmentArgs fromBundle(Bundle bundle) {
        DonationFragmentArgs __result = new DonationFragmentArgs();
        // The class loader must be set before any read so the parcelled card can be rebuilt with
        // this library's classes.
        bundle.setClassLoader(DonationFragmentArgs.class.getClassLoader());
        // The cast throws ClassCastException if the stored value is not a CardModel.
        __result.card = (CardModel) required(bundle, "card");
        return __result;
    }

    public CardModel getCard() {
        return card;
    }

    /**
     * Only absence fails; a key stored with a null value passes and yields null.
     */
    private static Object required(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
        }
        return bundle.get(key);
    }
}
