/*
 * Wraps a card into the action from the payment summary to the confirmation. The NavController
 * reads the action id, and getArguments builds a new Bundle holding the card under "card".
 */
package com.syrato.ppssdk.presentation.payments.summary;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;
import com.syrato.ppssdk.models.cards.CardModel;

/**
 * Navigation from the payment summary to the confirmation with the chosen card.
 */
public class PaymentSummaryFragmentDirections {
    private PaymentSummaryFragmentDirections() {
    }

    public static ActionPaymentSummaryFragmentToConfirmationFragment actionPaymentSummaryFragmentToConfirmationFragment(CardModel card) {
        return new ActionPaymentSummaryFragmentToConfirmationFragment(card);
    }

    public static class ActionPaymentSummaryFragmentToConfirmationFragment implements NavDirections {
        private final CardModel card;

        private ActionPaymentSummaryFragmentToConfirmationFragment(CardModel card) {
            this.card = card;
        }

        @Override
        public int getActionId() {
            return R.id.action_paymentSummaryFragment_to_confirmationFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // The card must be a Parcelable at runtime, or this cast throws ClassCastException. A
            // null card is put as a null entry, which a presence check on "card" still accepts.
            __result.putParcelable("card", (Parcelable) card);
            return __result;
        }
    }
}
