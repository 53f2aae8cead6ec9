/*
 * Builds the navigation action that leaves the donation screen for the payment summary, carrying
 * the chosen card. The factory method wraps the card in an action object, and the navigation
 * controller later asks that object for its action id and argument bundle.
 */
package com.syrato.ppssdk.presentation.donnation;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;
import com.syrato.ppssdk.models.cards.CardModel;

/**
 * Navigation from the donation screen to the payment summary with the chosen card.
 */
public class DonationFragmentDirections {
    private DonationFragmentDirections() {
    }

    public static ActionDonationFragmentToPaymentSummaryFragment actionDonationFragmentToPaymentSummaryFragment(CardModel card) {
        return new ActionDonationFragmentToPaymentSummaryFragment(card);
    }

    public static class ActionDonationFragmentToPaymentSummaryFragment implements NavDirections {
        private final CardModel card;

        private ActionDonationFragmentToPaymentSummaryFragment(CardModel card) {
            this.card = card;
        }

        @Override
        public int getActionId() {
            return R.id.action_donationFragment_to_paymentSummaryFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // The card's run-time class must be Parcelable, or this cast throws
            // ClassCastException; a null card passes the cast and is stored as null under "card".
            __result.putParcelable("card", (Parcelable) card);
            return __result;
        }
    }
}
