/*
 * Builds the actions out of the staff payment landing. The holder-form action carries nothing. The
 * add-card action starts with no view setup; the caller may chain setViewSetup before navigating,
 * and the bundle is built only when the navigation controller asks for it.
 */
package com.syrato.ppssdk.presentation.payments.staff.landing;

import android.os.Bundle;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;
import com.syrato.ppssdk.presentation.payments.add_card.AddCardType;

/**
 * Navigations from the staff payment landing. view_setup is written only when set; unset, the
 * card screen reads its default.
 */
public class StaffPaymentLandingFragmentDirections {
    private StaffPaymentLandingFragmentDirections() {
    }

    public static ActionStaffPaymentLandingToAddCardFragment actionStaffPaymentLandingToAddCardFragment() {
        return new ActionStaffPaymentLandingToAddCardFragment();
    }

    public static NavDirections actionStaffPaymentLandingToHolderInfoFragment() {
        return new ActionOnlyNavDirections(R.id.action_staffPaymentLanding_to_holderInfoFragment);
    }

    public static class ActionStaffPaymentLandingToAddCardFragment implements NavDirections {
        /**
         * Null until setViewSetup is called; setting null again drops it from the bundle.
         */
        private AddCardType viewSetup;

        private ActionStaffPaymentLandingToAddCardFragment() {
        }

        /**
         * Returns this for chaining onto the factory; a later call replaces the earlier value.
         */
        public ActionStaffPaymentLandingToAddCardFragment setViewSetup(AddCardType viewSetup) {
            this.viewSetup = viewSetup;
            return this;
        }

        public AddCardType getViewSetup() {
            return viewSetup;
        }

        @Override
        public int getActionId() {
            return R.id.action_staffPaymentLanding_to_addCardFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (viewSetup != null) {
                // The value is stored as a Serializable, so AddCardType is Serializable; an action
                // that was never given a setup produces an empty bundle.
                __result.putSerializable("view_setup", viewSetup);
            }
            return __result;
        }
    }
}
