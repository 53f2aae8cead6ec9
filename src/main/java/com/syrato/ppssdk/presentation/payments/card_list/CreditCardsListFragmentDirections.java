/*
 * Describes the four navigation actions that leave the card-list screen: one to the add-card
 * screen, and three that each carry a required CardModel to a payment summary, a Google payment
 * summary or a donation screen. A static factory builds each action, and a navigation controller
 * reads getActionId for the target and getArguments for the Bundle that travels with it. The card
 * actions hold a non-null card from construction on. The add-card action starts empty and writes
 * AddCardType.SAVE_CARD into its Bundle unless setViewSetup was called, which is the same default
 * AddCardFragmentArgs.fromBundle applies when it reads that Bundle.
 */
package com.syrato.ppssdk.presentation.payments.card_list;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;
import com.syrato.ppssdk.models.cards.CardModel;
import com.syrato.ppssdk.presentation.payments.add_card.AddCardType;

import java.io.Serializable;
import java.util.HashMap;

public class CreditCardsListFragmentDirections {
    /**
     * The private constructor makes the static factories the only entry point; the class itself is
     * never instantiated.
     */
    private CreditCardsListFragmentDirections() {
    }

    /**
     * Takes no arguments because view_setup is optional; call setViewSetup on the result to choose
     * anything other than the SAVE_CARD default.
     */
    @NonNull
    public static ActionCardsListFragmentToAddCardFragment actionCardsListFragmentToAddCardFragment(
    ) {
        return new ActionCardsListFragmentToAddCardFragment();
    }

    /**
     * A null card makes the action's constructor throw IllegalArgumentException before anything is
     * stored.
     */
    @NonNull
    public static ActionCardsListFragmentToPaymentSummaryFragment actionCardsListFragmentToPaymentSummaryFragment(
            @NonNull CardModel card) {
        return new ActionCardsListFragmentToPaymentSummaryFragment(card);
    }

    /**
     * Same contract as the payment-summary factory, but it targets the Google payment summary
     * destination.
     */
    @NonNull
    public static ActionCardsListFragmentToPaymentGoogleSummaryFragment actionCardsListFragmentToPaymentGoogleSummaryFragment(
            @NonNull CardModel card) {
        return new ActionCardsListFragmentToPaymentGoogleSummaryFragment(card);
    }

    /**
     * Same contract again, targeting the donation destination.
     */
    @NonNull
    public static ActionCardsListFragmentToDonationFragment actionCardsListFragmentToDonationFragment(
            @NonNull CardModel card) {
        return new ActionCardsListFragmentToDonationFragment(card);
    }

    public static class ActionCardsListFragmentToAddCardFragment implements NavDirections {
        /**
         * Starts empty; the view_setup key appears only after setViewSetup, and that changes what
         * getViewSetup, equals and hashCode report.
         */
        private final HashMap arguments = new HashMap();

        private ActionCardsListFragmentToAddCardFragment() {
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public ActionCardsListFragmentToAddCardFragment setViewSetup(
                @NonNull AddCardType viewSetup) {
            // Rejecting null keeps any stored view_setup non-null, so the paths below that handle
            // no value are reached only when the key is absent.
            if (viewSetup == null) {
                throw new IllegalArgumentException("Argument \"view_setup\" is marked as non-null but was passed a null value.");
            }
            // A repeated call overwrites the earlier value, and returning this allows chaining
            // from the factory.
            this.arguments.put("view_setup", viewSetup);
            return this;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Branches on whether setViewSetup was called rather than on the value, because an
            // unset key must still produce a usable Bundle.
            if (arguments.containsKey("view_setup")) {
                AddCardType viewSetup = (AddCardType) arguments.get("view_setup");
                // A Parcelable AddCardType goes in with putParcelable and a Serializable one with
                // putSerializable; AddCardFragmentArgs.fromBundle reads either back with
                // bundle.get.
                if (Parcelable.class.isAssignableFrom(AddCardType.class) || viewSetup == null) {
                    __result.putParcelable("view_setup", Parcelable.class.cast(viewSetup));
                } else if (Serializable.class.isAssignableFrom(AddCardType.class)) {
                    __result.putSerializable("view_setup", Serializable.class.cast(viewSetup));
                } else {
                    throw new UnsupportedOperationException(AddCardType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                // With no view_setup set, the Bundle still carries SAVE_CARD, so the add-card
                // screen receives the value it would fall back to anyway.
                __result.putSerializable("view_setup", AddCardType.SAVE_CARD);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            // Resource id of this action in the navigation graph; the controller matches it to the
            // add-card destination.
            return R.id.action_cardsListFragment_to_addCardFragment;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public AddCardType getViewSetup() {
            // Returns null until setViewSetup is called, even though getArguments would send
            // SAVE_CARD in that case.
            return (AddCardType) arguments.get("view_setup");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionCardsListFragmentToAddCardFragment that = (ActionCardsListFragmentToAddCardFragment) object;
            // Example: a fresh action and one given setViewSetup(SAVE_CARD) are not equal, because
            // only the second holds the key, although both produce the same Bundle.
            if (arguments.containsKey("view_setup") != that.arguments.containsKey("view_setup")) {
                return false;
            }
            if (getViewSetup() != null ? !getViewSetup().equals(that.getViewSetup()) : that.getViewSetup() != null) {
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
            // With no view_setup the first term is 31 * 1 + 0 = 31, so the hash is 31 * 31 + id,
            // which is 961 plus the action id.
            result = 31 * result + (getViewSetup() != null ? getViewSetup().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // Prints viewSetup=null for an action whose setup was never set, not the SAVE_CARD
            // that getArguments would send.
            return "ActionCardsListFragmentToAddCardFragment(actionId=" + getActionId() + "){"
                    + "viewSetup=" + getViewSetup()
                    + "}";
        }
    }

    public static class ActionCardsListFragmentToPaymentSummaryFragment implements NavDirections {
        /**
         * The card is stored at construction, so this map always contains the card key.
         */
        private final HashMap arguments = new HashMap();

        private ActionCardsListFragmentToPaymentSummaryFragment(@NonNull CardModel card) {
            // Runtime null check, because the @NonNull annotation alone does not stop a null
            // argument.
            if (card == null) {
                throw new IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("card", card);
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public ActionCardsListFragmentToPaymentSummaryFragment setCard(
                @NonNull CardModel card) {
            if (card == null) {
                throw new IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.");
            }
            // Overwrites the card passed to the factory and returns this for chaining.
            this.arguments.put("card", card);
            return this;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Always true here, since the constructor stores a card; unlike the add-card action
            // there is no default to fall back on.
            if (arguments.containsKey("card")) {
                CardModel card = (CardModel) arguments.get("card");
                // Uses putParcelable when CardModel implements Parcelable and putSerializable when
                // it is Serializable; if it is neither, every call to getArguments throws
                // UnsupportedOperationException.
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
            // Resource id that sends navigation to the payment summary destination.
            return R.id.action_cardsListFragment_to_paymentSummaryFragment;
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
            ActionCardsListFragmentToPaymentSummaryFragment that = (ActionCardsListFragmentToPaymentSummaryFragment) object;
            // Both instances always hold the card key, so the result rests on the card comparison
            // and the constant action id.
            if (arguments.containsKey("card") != that.arguments.containsKey("card")) {
                return false;
            }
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
            // A card hash of 5 and an id of 7 give 31 * (31 + 5) + 7 = 1123; equal cards under the
            // same action always hash alike.
            result = 31 * result + (getCard() != null ? getCard().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionCardsListFragmentToPaymentSummaryFragment(actionId=" + getActionId() + "){"
                    + "card=" + getCard()
                    + "}";
        }
    }

    /**
     * Carries the same required card as the payment-summary action, under the same key; only the
     * target id differs, so the receiving screen reads the card in the same way.
     */
    public static class ActionCardsListFragmentToPaymentGoogleSummaryFragment implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionCardsListFragmentToPaymentGoogleSummaryFragment(@NonNull CardModel card) {
            // Null is refused before storing, keeping the map's card non-null for getCard and
            // getArguments.
            if (card == null) {
                throw new IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("card", card);
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public ActionCardsListFragmentToPaymentGoogleSummaryFragment setCard(
                @NonNull CardModel card) {
            if (card == null) {
                throw new IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.");
            }
            // Replaces the card and returns this, so the caller can swap the card before
            // navigating.
            this.arguments.put("card", card);
            return this;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("card")) {
                CardModel card = (CardModel) arguments.get("card");
                // Same encoding choice as the other card actions: Parcelable first, then
                // Serializable, otherwise UnsupportedOperationException.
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
            // Resource id that sends navigation to the Google payment summary destination; it is
            // the only value that sets this action apart from the payment-summary one.
            return R.id.action_cardsListFragment_to_paymentGoogleSummaryFragment;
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
            ActionCardsListFragmentToPaymentGoogleSummaryFragment that = (ActionCardsListFragmentToPaymentGoogleSummaryFragment) object;
            if (arguments.containsKey("card") != that.arguments.containsKey("card")) {
                return false;
            }
            // Compares cards with equals, so the result depends on how CardModel defines equality.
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
            result = 31 * result + (getCard() != null ? getCard().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionCardsListFragmentToPaymentGoogleSummaryFragment(actionId=" + getActionId() + "){"
                    + "card=" + getCard()
                    + "}";
        }
    }

    /**
     * Carries a required card to the donation destination, with the same storage, null checks and
     * Bundle encoding as the other card actions.
     */
    public static class ActionCardsListFragmentToDonationFragment implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionCardsListFragmentToDonationFragment(@NonNull CardModel card) {
            // Rejects a null card at construction, so every instance starts with a stored card.
            if (card == null) {
                throw new IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("card", card);
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public ActionCardsListFragmentToDonationFragment setCard(
                @NonNull CardModel card) {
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
            // Always true, since a card is stored from construction on, so the Bundle always
            // carries card.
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
            // Resource id that sends navigation to the donation destination.
            return R.id.action_cardsListFragment_to_donationFragment;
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
            ActionCardsListFragmentToDonationFragment that = (ActionCardsListFragmentToDonationFragment) object;
            if (arguments.containsKey("card") != that.arguments.containsKey("card")) {
                return false;
            }
            // Equal cards give equal actions, because the class and the action id are already
            // fixed for both sides.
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
            result = 31 * result + (getCard() != null ? getCard().hashCode() : 0);
            // The action id is folded in last, after 31 times (31 plus the card hash).
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionCardsListFragmentToDonationFragment(actionId=" + getActionId() + "){"
                    + "card=" + getCard()
                    + "}";
        }
    }
}
