package com.syrato.ppssdk.presentation.deeplink_list;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;
import com.syrato.ppssdk.models.third_party.DetailModel;

/**
 * Navigations from the deep-link list to an event's detail; the second also pops the list.
 */
public class DeepLinkListFragmentDirections {
    private DeepLinkListFragmentDirections() {
    }

    public static ActionDeepLinkListFragmentToEventDetailFragment actionDeepLinkListFragmentToEventDetailFragment(String eventId) {
        return new ActionDeepLinkListFragmentToEventDetailFragment(eventId);
    }

    public static ActionDeepLinkListFragmentToEventDetailFragment2 actionDeepLinkListFragmentToEventDetailFragment2(String eventId) {
        return new ActionDeepLinkListFragmentToEventDetailFragment2(eventId);
    }

    public static class ActionDeepLinkListFragmentToEventDetailFragment implements NavDirections {
        private final String eventId;
        private DetailModel item;

        private ActionDeepLinkListFragmentToEventDetailFragment(String eventId) {
            this.eventId = eventId;
        }

        public ActionDeepLinkListFragmentToEventDetailFragment setItem(DetailModel item) {
            this.item = item;
            return this;
        }

        @Override
        public int getActionId() {
            return R.id.action_deepLinkListFragment_to_eventDetailFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            __result.putString("eventId", eventId);
            __result.putParcelable("item", item);
            return __result;
        }
    }

    public static class ActionDeepLinkListFragmentToEventDetailFragment2 implements NavDirections {
        private final String eventId;
        private DetailModel item;

        private ActionDeepLinkListFragmentToEventDetailFragment2(String eventId) {
            this.eventId = eventId;
        }

        public ActionDeepLinkListFragmentToEventDetailFragment2 setItem(DetailModel item) {
            this.item = item;
            return this;
        }

        @Override
        public int getActionId() {
            return R.id.action_deepLinkListFragment_to_eventDetailFragment2;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            __result.putString("eventId", eventId);
            __result.putParcelable("item", item);
            return __result;
        }
    }
}
