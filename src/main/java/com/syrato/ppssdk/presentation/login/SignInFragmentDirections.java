/*
 * Builds the action from sign-in to forgot-password. The factory captures the email, and at
 * navigation time the controller reads the action id and a bundle holding that email. The key
 * matches the one ForgotPasswordFragmentArgs requires.
 */
package com.syrato.ppssdk.presentation.login;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.syrato.ppssdk.R;

/**
 * Navigation from sign-in to forgot-password with the typed email.
 */
public class SignInFragmentDirections {
    private SignInFragmentDirections() {
    }

    public static ActionTicketingSdkSignInFragmentToTicketingSdkForgotPasswordFragment actionTicketingSdkSignInFragmentToTicketingSdkForgotPasswordFragment(String email) {
        return new ActionTicketingSdkSignInFragmentToTicketingSdkForgotPasswordFragment(email);
    }

    public static class ActionTicketingSdkSignInFragmentToTicketingSdkForgotPasswordFragment implements NavDirections {
        private final String email;

        private ActionTicketingSdkSignInFragmentToTicketingSdkForgotPasswordFragment(String email) {
            this.email = email;
        }

        @Override
        public int getActionId() {
            return R.id.action_ticketingSdkSignInFragment_to_ticketingSdkForgotPasswordFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // putString always writes the key, even for a null email, so the presence check in
            // ForgotPasswordFragmentArgs.fromBundle passes and yields null.
            __result.putString("email", email);
            return __result;
        }
    }
}
