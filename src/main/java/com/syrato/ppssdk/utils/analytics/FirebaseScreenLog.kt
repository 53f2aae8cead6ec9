/*
 * Screen views are built here as a sealed class hierarchy in which every subclass takes the
 * current Activity and pairs it with one fixed screen name. The base class exposes both as public
 * values for the code that records the view. The screen name is the only data that differs between
 * subclasses, and none of them adds parameters or logic. Like the event classes, it implements
 * IFirebaseLog, so both kinds of log share one type.
 */
package com.syrato.ppssdk.utils.analytics

import android.app.Activity

/**
 * Screen views logged to Firebase.
 *
 * @param activity the [android.app.Activity] from which the Analytics is called
 * @param screenName the screen name
 */
sealed class FirebaseScreenLog(val activity: Activity, val screenName: String) :
        IFirebaseLog {

    class PromoCodeDialogEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Promo Code Dialog")

    class DeliveryAddressDialogEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Delivery Address Dialog")

    /**
     * The screen name "PPS Cart" is the same text as the Cart event action, but the two belong to
     * different hierarchies.
     */
    class CartFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Cart")

    class EventDetailFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Event Detail")

    class EventsFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Events")

    class ErrorDialogEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Error Dialog")

    class ForgotPasswordFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Forgot Password")

    /**
     * "PPS Sign In" is the same text as the SignIn event action.
     */
    class SignInFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Sign In")

    class SignUpFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Sign Up")

    class MainScreeFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Main Screen")

    class QRCodeDialogEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS QR Code Dialog")

    class TicketDetailRootDialogFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Ticket Details Root Dialog")

    class OrderDetailsFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Order Details")

    class AddCardFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Payment Add Card")

    class CreditCardsListFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Payment Credit Card List")

    class ConfirmationFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Payment Confirmation")

    class HolderInfoFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Payment Enter Holder Info")

    class StaffPaymentLandingFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Payment Staff Landing")

    /**
     * This name ends in "Fragment", so it differs from the PaymentSummaryFragmentEvent name and
     * the two screens are reported under separate names.
     */
    class SummaryFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Payment Summary Fragment")

    class SelectTerminalFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Payment Select Terminal")

    /**
     * This name has no "Fragment" suffix, which keeps it distinct from SummaryFragmentEvent.
     */
    class PaymentSummaryFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Payment Summary")

    class QrScannerFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS QR Scanner")

    class RefundConfirmationFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Refund Confirmation")

    class RefundFullFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Refund Full")

    class RefundPartialFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Refund Partial")

    class SelectProductsFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Refund Select Products")

    class RefundSelectTypeFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Refund Select Type")

    /**
     * "PPS Search" is the same text as the SearchView event action.
     */
    class SearchFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Search")

    class SelectTimeDialogEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Select Time Dialog")

    class FeedbackFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Send Feedback")

    /**
     * The screen name "PPS Event List" matches the EventList event action.
     */
    class SectionFragmentEvent(activity: Activity) : FirebaseScreenLog(activity, "PPS Event List")
}
