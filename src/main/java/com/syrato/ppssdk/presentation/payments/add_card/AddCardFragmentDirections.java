/*
 * Describes the two navigation actions that leave the add-card screen, each carrying a required
 * CardModel under the key card. The static factories build an action object, and a navigation
 * controller reads getActionId for the destination and getArguments for the Bundle passed along.
 * Both action classes work the same way: the card is checked for null on construction and in
 * setCard, kept in a private map, and turned into a Bundle only when getArguments is called.
 * Equality and hashing cover both the card and the action id.
 */
package com.syrato.ppssdk.presentation.payments.add_card;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;
import com.syrato.ppssdk.models.cards.CardModel;

import java.io.Serializable;
import java.util.HashMap;

public class AddCardFragmentDirections {
    /**
     * The private constructor leaves the static factories as the only way in.
     */
    private AddCardFragmentDirections() {
    }

    /**
     * Returns a new action on each call; a null card makes the action's constructor throw
     * IllegalArgumentException.
     */
    @NonNull
    public static ActionAddCardFragmentToPaymentSummaryFragment actionAddCardFragmentToPaymentSummaryFragment(
            @NonNull CardModel card) {
        return new ActionAddCardFragmentToPaymentSummaryFragment(card);
    }

    @NonNull
    public static ActionAddCardFragmentToDonationFragment actionAddCardFragmentToDonationFragment(
            @NonNull CardModel card) {
        return new ActionAddCardFragmentToDonationFragment(card);
    }

    public static class ActionAddCardFragmentToPaymentSummaryFragment implements NavDirections {
        /**
         * Holds the card under the key card; the constructor fills it, so the key is present for
         * the object's whole life.
         */
        private final HashMap arguments = new HashMap();

        private ActionAddCardFragmentToPaymentSummaryFragment(@NonNull CardModel card) {
            // The check runs at runtime because @NonNull is only an annotation and does not stop a
            // caller from passing null.
            if (card == null) {
                throw new IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("card", card);
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public ActionAddCardFragmentToPaymentSummaryFragment setCard(
                @NonNull CardModel card) {
            if (card == null) {
                throw new IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.");
            }
            // Replaces the stored card and returns this, so calls can be chained before the action
            // is used.
            this.arguments.put("card", card);
            return this;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // The constructor always stores a card, so this branch is always taken and the Bundle
            // always contains card.
            if (arguments.containsKey("card")) {
                CardModel card = (CardModel) arguments.get("card");
                // CardModel is written with putParcelable if it implements Parcelable, otherwise
                // with putSerializable if it is Serializable; a type that is neither makes
                // getArguments throw UnsupportedOperationException.
                if (Parcelable.class.isAssignableFrom(CardModel.class) || card == null) {
                    __result.putParcelable("card", Parcelable.class.cast(card));
                } else if (Serializable.class.isAssignableFrom(CardModel.class)) {
                    __result.putSerializable("card", Serializable.class.cast(card));
                } else {
                    throw new UnsupportedOperationException(CardModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }

        @Override
        public int getActionId() {
            // Names the action in the navigation graph resources; the navigation controller uses
            // it to pick the target destination.
            return com.syrato.ppssdk.R.id.action_addCardFragment_to_paymentSummaryFragment;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public CardModel getCard() {
            return (CardModel) arguments.get("card");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionAddCardFragmentToPaymentSummaryFragment that = (ActionAddCardFragmentToPaymentSummaryFragment) object;
            // Both instances of this class always hold the card key, so in practice the outcome
            // rests on the card's own equals below.
            if (arguments.containsKey("card") != that.arguments.containsKey("card")) {
                return false;
            }
            if (getCard() != null ? !getCard().equals(that.getCard()) : that.getCard() != null) {
                return false;
            }
            // getClass above already requires the same class and the id is a constant, so this
            // test passes whenever it is reached.
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Mixes the card hash with the action id: a card hash of 5 and an id of 7 give 31 *
            // (31 + 5) + 7 = 1123.
            result = 31 * result + (getCard() != null ? getCard().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // Prints the action id and the card's own toString, so the card's string form decides
            // what shows up in logs.
            return "ActionAddCardFragmentToPaymentSummaryFragment(actionId=" + getActionId() + "){"
                    + "card=" + getCard()
                    + "}";
        }
    }

    /**
     * Laid out like the payment-summary action, with the same card rules and Bundle encoding; only
     * the id returned by getActionId differs.
     */
    public static class ActionAddCardFragmentToDonationFragment implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionAddCardFragmentToDonationFragment(@NonNull CardModel card) {
            if (card == null) {
                throw new IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("card", card);
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public ActionAddCardFragmentToDonationFragment setCard(
                @NonNull CardModel card) {
            // Null is rejected here as well, so the map keeps holding a non-null card after any
            // update.
            if (card == null) {
                throw new IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("card", card);
            return this;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("card")) {
                CardModel card = (CardModel) arguments.get("card");
                if (Parcelable.class.isAssignableFrom(CardModel.class) || card == null) {
                    __result.putParcelable("card", Parcelable.class.cast(card));
                } else if (Serializable.class.isAssignableFrom(CardModel.class)) {
                    __result.putSerializable("card", Serializable.class.cast(card));
                } else {
                    throw new UnsupportedOperationException(CardModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }

        @Override
        public int getActionId() {
            // This id is the only behavioural difference from the payment-summary action, and it
            // also feeds hashCode and toString.
            return R.id.action_addCardFragment_to_donationFragment;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public CardModel getCard() {
            return (CardModel) arguments.get("card");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionAddCardFragmentToDonationFragment that = (ActionAddCardFragmentToDonationFragment) object;
            if (arguments.containsKey("card") != that.arguments.containsKey("card")) {
                return false;
            }
            // Cards are compared with equals, so two actions built from equal but distinct
            // CardModel objects are equal.
            if (getCard() != null ? !getCard().equals(that.getCard()) : that.getCard() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Same scheme as the other action: 31 times (31 plus the card hash), plus this
            // action's id.
            result = 31 * result + (getCard() != null ? getCard().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionAddCardFragmentToDonationFragment(actionId=" + getActionId() + "){"
                    + "card=" + getCard()
                    + "}";
        }
    }
}
