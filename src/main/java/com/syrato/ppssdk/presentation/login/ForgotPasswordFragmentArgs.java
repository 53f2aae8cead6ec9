/*
 * Reads the email handed to the forgot-password screen. SignInFragmentDirections writes it under
 * "email", and fromBundle fails when that key is missing.
 */
package com.syrato.ppssdk.presentation.login;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Arguments of the forgot-password screen: the email to prefill.
 */
public class ForgotPasswordFragmentArgs implements NavArgs {
    private String email;

    private ForgotPasswordFragmentArgs() {
    }

    public static ForgotPasswordFragmentArgs fromBundle(Bundle bundle) {
        ForgotPasswordFragmentArgs __result = new ForgotPasswordFragmentArgs();
        // Set before reading so the bundle unparcels with this library's class loader.
        bundle.setClassLoader(ForgotPasswordFragmentArgs.class.getClassLoader());
        __result.email = (String) required(bundle, "email");
        return __result;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Throws only for an absent key; an email stored as null comes back as null, since
     * SignInFragmentDirections accepts any string, null included.
     */
    private static Object required(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
        }
        return bundle.get(key);
    }
}
