/*
 * Shows an error message from a Fragment. The message "403" clears the stored session and opens
 * login, and any other message opens an error dialog. A detached fragment or a blank message is
 * ignored.
 */
package com.syrato.ppssdk.extensions

import androidx.fragment.app.Fragment

import com.syrato.ppssdk.presentation.error.ErrorDialog
import com.syrato.ppssdk.presentation.login.LoginRootFragment
import com.syrato.ppssdk.utils.user.UserManager

fun Fragment.displayMessage(message: String, title: String = "Something went wrong") {
    if (!isAdded || message.isBlank()) return
    activity?.let {

        when (message) {
            "403" -> {

                UserManager(it).clearSession()

                LoginRootFragment().show(this)
            }
            else -> {

                ErrorDialog(message, title).show(it)
            }
        }

    }
}
