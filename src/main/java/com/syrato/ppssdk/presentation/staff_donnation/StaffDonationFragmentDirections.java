/*
 * Builds the action from the staff donation to the summary, carrying a first name, last name and
 * email. It puts the same three keys as the terminal choice's summary action. The summary
 * therefore gets the names and email the same way from either screen.
 */
package com.syrato.ppssdk.presentation.staff_donnation;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;

/**
 * Navigation from the staff donation to the summary with the holder's names and email.
 */
public class StaffDonationFragmentDirections {
    private StaffDonationFragmentDirections() {
    }

    public static ActionStaffDonationFragmentToSummaryFragment actionStaffDonationFragmentToSummaryFragment(String firstName, String lastName, String email) {
        return new ActionStaffDonationFragmentToSummaryFragment(firstName, lastName, email);
    }

    public static class ActionStaffDonationFragmentToSummaryFragment implements NavDirections {
        private final String firstName;
        private final String lastName;
        private final String email;

        private ActionStaffDonationFragmentToSummaryFragment(String firstName, String lastName, String email) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
        }

        @Override
        public int getActionId() {
            return R.id.action_staffDonationFragment_to_summaryFragment;
        }

        @Override
        public Bundle getArguments() {
            // Each call builds a new Bundle. Null strings are put as null entries, not left out.
            Bundle __result = new Bundle();
            __result.putString("firstName", firstName);
            __result.putString("lastName", lastName);
            __result.putString("email", email);
            return __result;
        }
    }
}
