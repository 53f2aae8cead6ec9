/*
 * Lets fragments inside the payment dialog's navigation host reach their grandparent, the
 * PaymentRootDialog, to go back, close it, or toggle its progress overlay and keyboard. Each call
 * does nothing when that grandparent is missing or another type.
 */
package com.syrato.ppssdk.presentation.payments

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/**
 * When the navigation stack has nothing left to pop, the whole dialog closes and counts as a
 * cancellation.
 */
fun Fragment.goBack(animation: Boolean = false) {
    if (!findNavController().popBackStack()) {
        dismiss(true, animation)
    }
}

fun Fragment.dismiss(cancelled: Boolean = false, animation: Boolean = false) {
    (parentFragment?.parentFragment as? PaymentRootDialog)?.dismiss(cancelled, animation)
}

fun Fragment.showProgress() {
    (parentFragment?.parentFragment as? PaymentRootDialog)?.showProgress()
}

fun Fragment.hideProgress() {
    (parentFragment?.parentFragment as? PaymentRootDialog)?.hideProgress()
}

fun Fragment.hideKeyboard() {
    (parentFragment?.parentFragment as? PaymentRootDialog)?.hideKeyboard()
}
