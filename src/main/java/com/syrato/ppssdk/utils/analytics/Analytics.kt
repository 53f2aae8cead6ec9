/*
 * Sends screen-view analytics events. Each fragment, dialog or activity is reduced to its runtime
 * class plus a host activity, and a private dispatcher maps that class to a FirebaseScreenLog
 * event, which log hands to PPSSDK.analyticsHandler. Fragments use the activity they are attached
 * to, and dialogs need an Activity context; without one, nothing is sent. A class with no branch
 * in the dispatcher is dropped without error, and so is every event while no handler is set.
 */
package com.syrato.ppssdk.utils.analytics

import android.app.Activity
import android.app.Dialog

import androidx.fragment.app.Fragment

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.presentation.cart.CartFragment
import com.syrato.ppssdk.presentation.cart.delivery.DeliveryAddressDialog
import com.syrato.ppssdk.presentation.cart.promo_code.PromoCodeDialogFragment
import com.syrato.ppssdk.presentation.error.ErrorDialog
import com.syrato.ppssdk.presentation.events.EventsFragment
import com.syrato.ppssdk.presentation.feedback.FeedbackFragment
import com.syrato.ppssdk.presentation.login.ForgotPasswordFragment
import com.syrato.ppssdk.presentation.login.SignInFragment
import com.syrato.ppssdk.presentation.login.SignUpFragment
import com.syrato.ppssdk.presentation.main_screen.MainScreenFragment
import com.syrato.ppssdk.presentation.main_screen.section.SectionFragment
import com.syrato.ppssdk.presentation.order.QRCodeDialog
import com.syrato.ppssdk.presentation.order.detail.OrderDetailsFragment
import com.syrato.ppssdk.presentation.order.ticket.TicketDetailRootDialogFragment
import com.syrato.ppssdk.presentation.payments.add_card.AddCardFragment
import com.syrato.ppssdk.presentation.payments.card_list.CreditCardsListFragment
import com.syrato.ppssdk.presentation.payments.confirmation.ConfirmationFragment
import com.syrato.ppssdk.presentation.payments.staff.holderInfo.HolderInfoFragment
import com.syrato.ppssdk.presentation.payments.staff.landing.StaffPaymentLandingFragment
import com.syrato.ppssdk.presentation.payments.staff.summary.SummaryFragment
import com.syrato.ppssdk.presentation.payments.staff.terminal.SelectTerminalFragment
import com.syrato.ppssdk.presentation.payments.summary.PaymentSummaryFragment
import com.syrato.ppssdk.presentation.product_detail.ProductDetailFragment
import com.syrato.ppssdk.presentation.qr_scanner.QrScannerFragment
import com.syrato.ppssdk.presentation.refund.confirmation.RefundConfirmationFragment
import com.syrato.ppssdk.presentation.refund.full_refund.RefundFullFragment
import com.syrato.ppssdk.presentation.refund.partial_refund.RefundPartialFragment
import com.syrato.ppssdk.presentation.refund.select_products.SelectProductsFragment
import com.syrato.ppssdk.presentation.refund.select_type.RefundSelectTypeFragment
import com.syrato.ppssdk.presentation.search.SearchFragment
import com.syrato.ppssdk.presentation.select_time.SelectTimeDialog

internal object Analytics {
    /**
     * The handler is read on each call, so a handler set later applies only to later events; a
     * null handler discards the event.
     */
    fun log(eventLog: IFirebaseLog) {
        PPSSDK.analyticsHandler?.invoke(eventLog)
    }

    /**
     * Fragment.activity is null before attach and after detach, so a call outside that span sends
     * nothing.
     */
    fun Fragment.logScreen() {
        activity?.apply {
            // this@logScreen is the fragment, whose class picks the event; plain this is the
            // activity from apply.
            logScreen(this, this@logScreen.javaClass)
        }
    }

    /**
     * Because of the safe cast, a dialog whose context is not itself an Activity sends nothing.
     */
    fun Dialog.logScreen() {
        (context as? Activity)?.apply {
            logScreen(this, this@logScreen.javaClass)
        }
    }

    /**
     * Uses the activity's own class, so an event is sent only if that class has a dispatcher
     * branch.
     */
    fun Activity.logScreen() {
        logScreen(this, this.javaClass)
    }

    /**
     * A member extension on Fragment compiles to a JVM method logScreen(Fragment), which has the
     * same signature as this one, so JvmName renames this one to avoid a clash; the call here then
     * resolves to the extension.
     */
    @JvmName("logFragmentScreen") fun logScreen(fragment: Fragment) = fragment.logScreen()

    /**
     * This overload has the same signature clash for Dialog and solves it the same way.
     */
    @JvmName("logDialogScreen") fun logScreen(dialog: Dialog) = dialog.logScreen()

    /**
     * when compares Class objects by equality, so only the exact class matches and a subclass of a
     * listed screen falls through. Each branch builds a different event that carries the activity,
     * and there is no else branch.
     */
    private fun <T> logScreen(activity: Activity, clazz: Class<T>) {
        when (clazz) {
            PromoCodeDialogFragment::class.java -> {
                // Branch order does not matter, since class equality can match at most one branch.
                log(FirebaseScreenLog.PromoCodeDialogEvent(activity))
            }
            DeliveryAddressDialog::class.java -> {
                log(FirebaseScreenLog.DeliveryAddressDialogEvent(activity))
            }
            CartFragment::class.java -> {
                log(FirebaseScreenLog.CartFragmentEvent(activity))
            }
            ProductDetailFragment::class.java -> {
                // ProductDetailFragment is reported with the EventDetailFragmentEvent type.
                log(FirebaseScreenLog.EventDetailFragmentEvent(activity))
            }
            EventsFragment::class.java -> {
                log(FirebaseScreenLog.EventsFragmentEvent(activity))
            }
            ErrorDialog::class.java -> {
                log(FirebaseScreenLog.ErrorDialogEvent(activity))
            }
            ForgotPasswordFragment::class.java -> {
                log(FirebaseScreenLog.ForgotPasswordFragmentEvent(activity))
            }
            SignInFragment::class.java -> {
                log(FirebaseScreenLog.SignInFragmentEvent(activity))
            }
            SignUpFragment::class.java -> {
                log(FirebaseScreenLog.SignUpFragmentEvent(activity))
            }
            MainScreenFragment::class.java -> {
                log(FirebaseScreenLog.MainScreeFragmentEvent(activity))
            }
            QRCodeDialog::class.java -> {
                log(FirebaseScreenLog.QRCodeDialogEvent(activity))
            }
            TicketDetailRootDialogFragment::class.java -> {
                log(FirebaseScreenLog.TicketDetailRootDialogFragmentEvent(activity))
            }
            OrderDetailsFragment::class.java -> {
                log(FirebaseScreenLog.OrderDetailsFragmentEvent(activity))
            }
            AddCardFragment::class.java -> {
                log(FirebaseScreenLog.AddCardFragmentEvent(activity))
            }
            CreditCardsListFragment::class.java -> {
                log(FirebaseScreenLog.CreditCardsListFragmentEvent(activity))
            }
            ConfirmationFragment::class.java -> {
                log(FirebaseScreenLog.ConfirmationFragmentEvent(activity))
            }
            HolderInfoFragment::class.java -> {
                log(FirebaseScreenLog.HolderInfoFragmentEvent(activity))
            }
            StaffPaymentLandingFragment::class.java -> {
                log(FirebaseScreenLog.StaffPaymentLandingFragmentEvent(activity))
            }
            // SummaryFragment is the class imported from the staff summary package; it is separate
            // from PaymentSummaryFragment, and each has its own event.
            SummaryFragment::class.java -> {
                log(FirebaseScreenLog.SummaryFragmentEvent(activity))
            }
            SelectTerminalFragment::class.java -> {
                log(FirebaseScreenLog.SelectTerminalFragmentEvent(activity))
            }
            PaymentSummaryFragment::class.java -> {
                log(FirebaseScreenLog.PaymentSummaryFragmentEvent(activity))
            }
            QrScannerFragment::class.java -> {
                log(FirebaseScreenLog.QrScannerFragmentEvent(activity))
            }
            // Each refund screen maps to its own event type, separate from the payment
            // ConfirmationFragment above.
            RefundConfirmationFragment::class.java -> {
                log(FirebaseScreenLog.RefundConfirmationFragmentEvent(activity))
            }
            RefundFullFragment::class.java -> {
                log(FirebaseScreenLog.RefundFullFragmentEvent(activity))
            }
            RefundPartialFragment::class.java -> {
                log(FirebaseScreenLog.RefundPartialFragmentEvent(activity))
            }
            SelectProductsFragment::class.java -> {
                log(FirebaseScreenLog.SelectProductsFragmentEvent(activity))
            }
            RefundSelectTypeFragment::class.java -> {
                log(FirebaseScreenLog.RefundSelectTypeFragmentEvent(activity))
            }
            SearchFragment::class.java -> {
                log(FirebaseScreenLog.SearchFragmentEvent(activity))
            }
            SelectTimeDialog::class.java -> {
                log(FirebaseScreenLog.SelectTimeDialogEvent(activity))
            }
            FeedbackFragment::class.java -> {
                log(FirebaseScreenLog.FeedbackFragmentEvent(activity))
            }
            // This is the last branch: an unmatched class reaches the end of when and the call
            // returns with nothing logged.
            SectionFragment::class.java -> {
                log(FirebaseScreenLog.SectionFragmentEvent(activity))
            }
        }
    }
}
