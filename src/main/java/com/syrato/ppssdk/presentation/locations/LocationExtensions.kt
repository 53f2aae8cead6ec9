/*
 * These extensions let a screen inside the location navigation host reach the
 * LocationRootDialogFragment two fragment levels up (screen, then its NavHostFragment, then the
 * dialog). When that ancestor is something else, every call does nothing.
 */
package com.syrato.ppssdk.presentation.locations

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

fun Fragment.goBack(animation: Boolean = false) {
    // popBackStack returns false when there is nothing left to pop, so leaving the first screen
    // closes the whole dialog.
    if (!findNavController().popBackStack()) {
        dismiss(animation)
    }
}

fun Fragment.dismiss(animation: Boolean = false) {
    (this.parentFragment?.parentFragment as? LocationRootDialogFragment)?.dismiss(animation)
}

fun Fragment.showProgress() {
    (this.parentFragment?.parentFragment as? LocationRootDialogFragment)?.showProgress()
}

fun Fragment.hideProgress() {
    (this.parentFragment?.parentFragment as? LocationRootDialogFragment)?.hideProgress()
}

fun Fragment.hideKeyboard() {
    (this.parentFragment?.parentFragment as? LocationRootDialogFragment)?.hideKeyboard()
}
