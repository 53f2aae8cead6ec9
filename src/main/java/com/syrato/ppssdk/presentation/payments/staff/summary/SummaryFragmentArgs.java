/*
 * Reads the holder's names and email for the staff payment summary from its navigation bundle.
 * HolderInfoFragmentDirections writes all three keys, and fromBundle throws if any of them is
 * missing.
 */
package com.syrato.ppssdk.presentation.payments.staff.summary;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Arguments of the staff payment summary: the holder's names and email.
 */
public class SummaryFragmentArgs implements NavArgs {
    private String firstName;
    private String lastName;
    private String email;

    private SummaryFragmentArgs() {
    }

    public static SummaryFragmentArgs fromBundle(Bundle bundle) {
        SummaryFragmentArgs __result = new SummaryFragmentArgs();
        // Set before reading so any parcelled values unparcel with this library's class loader.
        bundle.setClassLoader(SummaryFragmentArgs.class.getClassLoader());
        // Keys are checked in order, so when several are missing the exception names firstName
        // first.
        __result.firstName = (String) required(bundle, "firstName");
        __result.lastName = (String) required(bundle, "lastName");
        __result.email = (String) required(bundle, "email");
        return __result;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Only absence throws; a key holding null passes, and the field stays null.
     */
    private static Object required(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
        }
        return bundle.get(key);
    }
}
