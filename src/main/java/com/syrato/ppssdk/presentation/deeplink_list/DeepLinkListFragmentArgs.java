package com.syrato.ppssdk.presentation.deeplink_list;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Arguments of the deep-link list: the event id and an optional title (null when absent).
 */
public class DeepLinkListFragmentArgs implements NavArgs {
    private String eventId;
    private String title;

    private DeepLinkListFragmentArgs() {
    }

    public static DeepLinkListFragmentArgs fromBundle(Bundle bundle) {
        DeepLinkListFragmentArgs __result = new DeepLinkListFragmentArgs();
        bundle.setClassLoader(DeepLinkListFragmentArgs.class.getClassLoader());
        __result.eventId = (String) required(bundle, "eventId");
        __result.title = (String) bundle.get("title");
        return __result;
    }

    public String getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    private static Object required(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
        }
        return bundle.get(key);
    }
}
