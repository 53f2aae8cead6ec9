/*
 * Builds the action from a section list to an event detail. The factory takes the required event
 * id, setItem optionally adds a detail model, and the navigation controller then reads the action
 * id and a bundle with both values.
 */
package com.syrato.ppssdk.presentation.main_screen.section;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;
import com.syrato.ppssdk.models.third_party.DetailModel;

/**
 * Navigation from a section list to a product's detail.
 */
public class SectionFragmentDirections {
    private SectionFragmentDirections() {
    }

    public static ActionSectionFragmentToEventDetailFragment actionSectionFragmentToEventDetailFragment(String eventId) {
        return new ActionSectionFragmentToEventDetailFragment(eventId);
    }

    public static class ActionSectionFragmentToEventDetailFragment implements NavDirections {
        private final String eventId;
        /**
         * Null unless setItem runs before navigation; with chained calls, the last value wins.
         */
        private DetailModel item;

        private ActionSectionFragmentToEventDetailFragment(String eventId) {
            this.eventId = eventId;
        }

        public ActionSectionFragmentToEventDetailFragment setItem(DetailModel item) {
            this.item = item;
            return this;
        }

        @Override
        public int getActionId() {
            return R.id.action_sectionFragment_to_eventDetailFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            __result.putString("eventId", eventId);
            // Always written, so the receiver finds the key even when no item was set; the value
            // is then null.
            __result.putParcelable("item", item);
            return __result;
        }
    }
}
