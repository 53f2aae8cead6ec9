/*
 * Lets a fragment two levels below the ticket dialog close it; if no such grandparent exists, both
 * calls do nothing.
 */
package com.syrato.ppssdk.presentation.order.ticket

import androidx.fragment.app.Fragment

internal fun Fragment.goBack() {
    dismiss()
}

internal fun Fragment.dismiss() {
    (this.parentFragment?.parentFragment as? TicketDetailRootDialogFragment)?.dismiss()
}
