/*
 * Reads the section id the section list needs from its navigation bundle.
 * MainScreenFragmentDirections writes it under "sectionId", and fromBundle fails when that key is
 * missing.
 */
package com.syrato.ppssdk.presentation.main_screen.section;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Arguments of the section list: the section id.
 */
public class SectionFragmentArgs implements NavArgs {
    private String sectionId;

    private SectionFragmentArgs() {
    }

    public static SectionFragmentArgs fromBundle(Bundle bundle) {
        SectionFragmentArgs __result = new SectionFragmentArgs();
        bundle.setClassLoader(SectionFragmentArgs.class.getClassLoader());
        // A present key holding null passes the check in required, so the id can still be null; a
        // value that is not a String throws ClassCastException.
        __result.sectionId = (String) required(bundle, "sectionId");
        return __result;
    }

    public String getSectionId() {
        return sectionId;
    }

    private static Object required(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
        }
        return bundle.get(key);
    }
}
