/*
 * Builds the action from the search results to a detail screen. It carries only an event id,
 * stored under "eventId" in a new Bundle on each getArguments call.
 */
package com.syrato.ppssdk.presentation.search;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;

/**
 * Navigation from the search results to a product's detail.
 */
public class SearchFragmentDirections {
    private SearchFragmentDirections() {
    }

    public static ActionSearchFragmentToEventDetailFragment actionSearchFragmentToEventDetailFragment(String eventId) {
        return new ActionSearchFragmentToEventDetailFragment(eventId);
    }

    public static class ActionSearchFragmentToEventDetailFragment implements NavDirections {
        private final String eventId;

        private ActionSearchFragmentToEventDetailFragment(String eventId) {
            this.eventId = eventId;
        }

        @Override
        public int getActionId() {
            return R.id.action_searchFragment_to_eventDetailFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // This is the key that ProductDetailFragmentArgs requires. No "item" is put, so a
            // destination read with that class gets null for its item on this path.
            __result.putString("eventId", eventId);
            return __result;
        }
    }
}
