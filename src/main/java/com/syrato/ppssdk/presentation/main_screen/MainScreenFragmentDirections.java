/*
 * Builds every navigation action that leaves the home screen. Actions that carry data are small
 * objects holding the values passed to their factory. The navigation controller asks each one for
 * its action id and, at navigation time, for a fresh argument bundle. Feedback, search and cart
 * carry nothing and use ActionOnlyNavDirections, whose bundle is empty. Event detail has one
 * optional extra, item, which the caller sets by chaining setItem before navigating.
 */
package com.syrato.ppssdk.presentation.main_screen;

import android.os.Bundle;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;
import com.syrato.ppssdk.models.combo.ComboProduct;
import com.syrato.ppssdk.models.order.Order;
import com.syrato.ppssdk.models.third_party.DetailModel;

/**
 * Navigations out of the home screen.
 */
public class MainScreenFragmentDirections {
    private MainScreenFragmentDirections() {
    }

    public static ActionMainScreenFragmentToComboDetailFragment actionMainScreenFragmentToComboDetailFragment(ComboProduct combo) {
        return new ActionMainScreenFragmentToComboDetailFragment(combo);
    }

    /**
     * Returns the concrete type rather than NavDirections so callers can chain setItem on the
     * result.
     */
    public static ActionMainScreenFragmentToEventDetailFragment actionMainScreenFragmentToEventDetailFragment(String eventId) {
        return new ActionMainScreenFragmentToEventDetailFragment(eventId);
    }

    /**
     * The id is stored under "sectionId", the key SectionFragmentArgs requires; a null id is still
     * written, so that check passes and the section screen reads null.
     */
    public static ActionMainScreenFragmentToSectionFragment actionMainScreenFragmentToSectionFragment(String sectionId) {
        return new ActionMainScreenFragmentToSectionFragment(sectionId);
    }

    /**
     * Either value may be null here; the bundle still gets both keys, and OrderDetailsFragmentArgs
     * reads them without any presence check.
     */
    public static ActionMainScreenFragmentToOrderDetailsFragment actionMainScreenFragmentToOrderDetailsFragment(String orderId, Order order) {
        return new ActionMainScreenFragmentToOrderDetailsFragment(orderId, order);
    }

    public static NavDirections actionMainScreenFragmentToFeedbackFragment() {
        return new ActionOnlyNavDirections(R.id.action_mainScreenFragment_to_feedbackFragment);
    }

    public static NavDirections actionMainScreenFragmentToSearchFragment() {
        return new ActionOnlyNavDirections(R.id.action_mainScreenFragment_to_searchFragment);
    }

    public static NavDirections actionMainScreenFragmentToTicketingSdkCartFragment() {
        return new ActionOnlyNavDirections(R.id.action_mainScreenFragment_to_ticketingSdkCartFragment);
    }

    public static class ActionMainScreenFragmentToComboDetailFragment implements NavDirections {
        private final ComboProduct combo;

        private ActionMainScreenFragmentToComboDetailFragment(ComboProduct combo) {
            this.combo = combo;
        }

        @Override
        public int getActionId() {
            return R.id.action_mainScreenFragment_to_comboDetailFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // The field is typed ComboProduct yet goes to putParcelable without a cast, so
            // ComboProduct is itself Parcelable; a null combo is stored as null.
            __result.putParcelable("combo", combo);
            return __result;
        }
    }

    public static class ActionMainScreenFragmentToEventDetailFragment implements NavDirections {
        private final String eventId;
        /**
         * Not final: it stays null unless setItem is called before navigating.
         */
        private DetailModel item;

        private ActionMainScreenFragmentToEventDetailFragment(String eventId) {
            this.eventId = eventId;
        }

        /**
         * Returns this so the call can be chained onto the factory; a second call replaces the
         * earlier item.
         */
        public ActionMainScreenFragmentToEventDetailFragment setItem(DetailModel item) {
            this.item = item;
            return this;
        }

        @Override
        public int getActionId() {
            return R.id.action_mainScreenFragment_to_eventDetailFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            __result.putString("eventId", eventId);
            // Written even when null, so the receiver always finds the key; with no setItem call,
            // the value is null.
            __result.putParcelable("item", item);
            return __result;
        }
    }

    public static class ActionMainScreenFragmentToSectionFragment implements NavDirections {
        private final String sectionId;

        private ActionMainScreenFragmentToSectionFragment(String sectionId) {
            this.sectionId = sectionId;
        }

        @Override
        public int getActionId() {
            return R.id.action_mainScreenFragment_to_sectionFragment;
        }

        /**
         * Builds a new bundle on each call, so changes a receiver makes to it never reach this
         * action.
         */
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            __result.putString("sectionId", sectionId);
            return __result;
        }
    }

    public static class ActionMainScreenFragmentToOrderDetailsFragment implements NavDirections {
        private final String orderId;
        private final Order order;

        private ActionMainScreenFragmentToOrderDetailsFragment(String orderId, Order order) {
            this.orderId = orderId;
            this.order = order;
        }

        @Override
        public int getActionId() {
            return R.id.action_mainScreenFragment_to_orderDetailsFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // The id and the order travel side by side under their own keys. Both keys are present
            // even when a value is null.
            __result.putString("orderId", orderId);
            __result.putParcelable("order", order);
            return __result;
        }
    }
}
