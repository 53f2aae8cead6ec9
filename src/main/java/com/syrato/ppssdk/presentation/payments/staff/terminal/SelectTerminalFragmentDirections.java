/*
 * Builds the two navigation actions that leave the terminal choice. One action carries a card and
 * the other carries a holder's first name, last name and email. Each static factory only wraps its
 * arguments in an action object. A NavController later asks that object for its action id and
 * calls getArguments, which packs the fields into a fresh Bundle. The Bundle keys must match the
 * names the destination reads, for example "card" in StaffDonationFragmentArgs.
 */
package com.syrato.ppssdk.presentation.payments.staff.terminal;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;
import com.syrato.ppssdk.models.cards.CardModel;

/**
 * Navigations from the terminal choice to the staff donation or to the summary.
 */
public class SelectTerminalFragmentDirections {
    /**
     * Private, so the class is used only through its static factories.
     */
    private SelectTerminalFragmentDirections() {
    }

    public static ActionSelectTerminalFragmentToStaffDonationFragment actionSelectTerminalFragmentToStaffDonationFragment(CardModel card) {
        return new ActionSelectTerminalFragmentToStaffDonationFragment(card);
    }

    public static ActionSelectTerminalFragmentToSummaryFragment actionSelectTerminalFragmentToSummaryFragment(String firstName, String lastName, String email) {
        return new ActionSelectTerminalFragmentToSummaryFragment(firstName, lastName, email);
    }

    public static class ActionSelectTerminalFragmentToStaffDonationFragment implements NavDirections {
        private final CardModel card;

        private ActionSelectTerminalFragmentToStaffDonationFragment(CardModel card) {
            this.card = card;
        }

        @Override
        public int getActionId() {
            return R.id.action_selectTerminalFragment_to_staffDonationFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // The card must be a Parcelable at runtime, or this cast throws ClassCastException. A
            // null card passes the cast and is stored as a null entry.
            __result.putParcelable("card", (Parcelable) card);
            return __result;
        }
    }

    public static class ActionSelectTerminalFragmentToSummaryFragment implements NavDirections {
        private final String firstName;
        private final String lastName;
        private final String email;

        private ActionSelectTerminalFragmentToSummaryFragment(String firstName, String lastName, String email) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
        }

        @Override
        public int getActionId() {
            return R.id.action_selectTerminalFragment_to_summaryFragment;
        }

        @Override
        public Bundle getArguments() {
            // Each call builds a new Bundle with the three strings under their field names. A null
            // string is put as a null entry, not left out.
            Bundle __result = new Bundle();
            __result.putString("firstName", firstName);
            __result.putString("lastName", lastName);
            __result.putString("email", email);
            return __result;
        }
    }
}
