/*
 * Extension helpers let a screen in the refund nav host reach the RefundsRootDialogFragment that
 * is its grandparent and call its dismiss, progress and keyboard methods. Each helper does nothing
 * when that ancestor is missing.
 */
package com.syrato.ppssdk.presentation.refund

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

fun Fragment.goBack(animation: Boolean = false) {
    // popBackStack returns false when there is no earlier screen to return to, so only then is the
    // whole dialog closed.
    if (!findNavController().popBackStack()) {
        this.dismiss(animation)
    }
}

fun Fragment.dismiss(animation: Boolean = false) {
    (parentFragment?.parentFragment as? RefundsRootDialogFragment)?.dismiss(animation)
}

fun Fragment.showProgress() {
    (parentFragment?.parentFragment as? RefundsRootDialogFragment)?.showProgress()
}

fun Fragment.hideProgress() {
    (parentFragment?.parentFragment as? RefundsRootDialogFragment)?.hideProgress()
}

fun Fragment.hideKeyboard() {
    (parentFragment?.parentFragment as? RefundsRootDialogFragment)?.hideKeyboard()
}
