/*
 * Builds the action from the Google Pay summary to the confirmation screen. The factory stores the
 * card. At navigation time the controller reads the action id and a bundle holding the card under
 * "card", the key ConfirmationFragmentArgs requires.
 */
package com.syrato.ppssdk.presentation.payments.google_summary;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;
import com.syrato.ppssdk.models.cards.CardModel;

/**
 * Navigation from the Google Pay summary to the confirmation with the paid card.
 */
public class PaymentGoogleSummaryFragmentDirections {
    private PaymentGoogleSummaryFragmentDirections() {
    }

    public static ActionPaymentGoogleSummaryFragmentToConfirmationFragment actionPaymentGoogleSummaryFragmentToConfirmationFragment(CardModel card) {
        return new ActionPaymentGoogleSummaryFragmentToConfirmationFragment(card);
    }

    public static class ActionPaymentGoogleSummaryFragmentToConfirmationFragment implements NavDirections {
        private final CardModel card;

        private ActionPaymentGoogleSummaryFragmentToConfirmationFragment(CardModel card) {
            this.card = card;
        }

        @Override
        public int getActionId() {
            return R.id.action_paymentGoogleSummaryFragment_to_confirmationFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // The card's run-time class must implement Parcelable, or this cast throws
            // ClassCastException; a null card passes the cast and is stored as null.
            __result.putParcelable("card", (Parcelable) card);
            return __result;
        }
    }
}
