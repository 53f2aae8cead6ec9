/*
 * Reads the staff donation screen's required card from a navigation Bundle. The key matches the
 * "card" that SelectTerminalFragmentDirections puts.
 */
package com.syrato.ppssdk.presentation.staff_donnation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.syrato.ppssdk.models.cards.CardModel;

/**
 * Arguments of the staff donation screen: the card (a terminal card) to pay with.
 */
public class StaffDonationFragmentArgs implements NavArgs {
    private CardModel card;

    private StaffDonationFragmentArgs() {
    }

    public static StaffDonationFragmentArgs fromBundle(Bundle bundle) {
        StaffDonationFragmentArgs __result = new StaffDonationFragmentArgs();
        // Set so the parcelled card is rebuilt with this class's loader.
        bundle.setClassLoader(StaffDonationFragmentArgs.class.getClassLoader());
        // A missing key throws IllegalArgumentException. A card stored as null passes and gives a
        // null card.
        __result.card = (CardModel) required(bundle, "card");
        return __result;
    }

    public CardModel getCard() {
        return card;
    }

    private static Object required(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
        }
        return bundle.get(key);
    }
}
