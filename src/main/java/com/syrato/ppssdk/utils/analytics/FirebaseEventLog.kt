/*
 * Analytics events are built here as a sealed class hierarchy in which each subclass fixes an
 * action name, and those that take arguments turn them into a map of string parameters. Subclasses
 * with no constructor arguments use the empty default map. Numbers are turned into text with
 * toString, and booleans become the strings "1" or "0", so every parameter value is a String.
 * Because the hierarchy is sealed and implements IFirebaseLog, code that records events can handle
 * every subclass in an exhaustive when. Each constructor call builds a new instance with its own
 * map.
 */
package com.syrato.ppssdk.utils.analytics

/**
 * Analytics events logged to Firebase.
 *
 * @param action the event name
 * @param params the event parameters
 */
sealed class FirebaseEventLog(val action: String, val params: Map<String, String> = mapOf()) :
        IFirebaseLog {

    /** System */

    class Initialized : FirebaseEventLog("PPS Framework Initialized")
    class Opened : FirebaseEventLog("PPS Framework Opened")
    class Closed : FirebaseEventLog("PPS Framework Closed")
    /**
     * The chosen category name is passed through unchanged as the only parameter value.
     */
    class CategoryChanged(newCategory: String) : FirebaseEventLog("PPS Category Changed", mapOf("new_category" to newCategory))
    class EventList : FirebaseEventLog("PPS Event List")

    /** Main Screen */

    // Bottom Nav

    class Home : FirebaseEventLog("PPS Home ")
    class TicketCategories : FirebaseEventLog("PPS Tickets Categories")
    class Discover : FirebaseEventLog("PPS Discover")
    class PromoCodeView : FirebaseEventLog("PPS Promo Code View")
    class Cart : FirebaseEventLog("PPS Cart")
    class CartIcon : FirebaseEventLog("PPS Cart Icon Tapped")
    class Logout : FirebaseEventLog("PPS Logout")

    // Tickets List

    class SeeAll(sectionName: String) : FirebaseEventLog("PPS See All", mapOf("sectionName" to sectionName))
    /**
     * Filter, like the other classes without arguments, sends only its action name with an empty
     * parameter map.
     */
    class Filter : FirebaseEventLog("PPS Filter")
    class SearchView : FirebaseEventLog("PPS Search")
    class SearchAction(phrase: String) : FirebaseEventLog("PPS Search Action", mapOf("search_phrase" to phrase))

    /** Product */

    class ProductDetails(productId: String, productName: String) : FirebaseEventLog("PPS Product Detail", mapOf("product_id" to productId, "product_name" to productName))
    /**
     * isOn is mapped to "1" when true and "0" when false, because the map only holds strings;
     * unfavoriting a product sends is_favorite=0.
     */
    class Favorite(id: String, name: String, isOn: Boolean) : FirebaseEventLog("PPS Favorite", mapOf("product_id" to id, "product_name" to name, "is_favorite" to (if (isOn) 1 else 0).toString()))
    /**
     * The Int quantity is stored as its decimal text, so 3 becomes "3" and a negative value keeps
     * its minus sign.
     */
    class QuantityUpdate(id: String, quantity: Int) : FirebaseEventLog("PPS Quantity Updated", mapOf("product_variant_id" to id, "quantity" to quantity.toString()))
    class ViewAllTickets(id: String, name: String, type: String) : FirebaseEventLog("PPS View All Tickets", mapOf("product_id" to id, "product_name" to name, "type" to type))
    class TimeSlot(productId: String) : FirebaseEventLog("PPS Time Slot", mapOf("product_id" to productId))
    /**
     * The date string is stored exactly as the caller formatted it; no parsing or validation
     * happens here.
     */
    class TimeSlotUpdated(productId: String, date: String) : FirebaseEventLog("PPS Time Slot Updated", mapOf("product_id" to productId, "time_slot-date" to date))

    /** Account */

    class SignIn : FirebaseEventLog("PPS Sign In")
    class SignInWithFacebook : FirebaseEventLog("PPS Sign In With Facebook")
    class SignUp : FirebaseEventLog("PPS Sign Up")
    class ForgotPassword : FirebaseEventLog("PPS Forgot Password")
    class OrderDetails(orderId: String) : FirebaseEventLog("PPS Order Details", mapOf("order_id" to orderId))
    class TicketDetails(ticketId: String, ticketName: String) : FirebaseEventLog("PPS Ticket Details", mapOf("ticket_id" to ticketId, "ticketName" to ticketName))
    class QrCode : FirebaseEventLog("PPS QR Code")

    /** Cart */

    class CartQuantityUpdate(quantity: Int) : FirebaseEventLog("PPS Cart Quantity Update", mapOf("quantity" to quantity.toString()))
    /**
     * A renewed session records refreshed as "1" and a declined one as "0".
     */
    class SessionRenewAlert(renewed: Boolean) : FirebaseEventLog("PPS Session Alert", mapOf("refreshed" to (if (renewed) 1 else 0).toString()))
    class DiscountAdded : FirebaseEventLog("PPS Discount Added")
    class DiscountRemoved : FirebaseEventLog("PPS Discount Removed")

    /** Payment */

    class PaymentMethod : FirebaseEventLog("PPS Payment Method")
    class CreditCardPayment : FirebaseEventLog("PPS Credit Card Payment")
    class TerminalPayment : FirebaseEventLog("PPS Terminal Payment")
    /**
     * withSave becomes "1" or "0" in the same way as the other boolean flags.
     */
    class CreditCardAdd(withSave: Boolean) : FirebaseEventLog("PPS Credit Card Add", mapOf("quantity" to (if (withSave) 1 else 0).toString()))
    class SelectCard : FirebaseEventLog("PPS Select Card")
    /**
     * The duration is end minus start divided by 1000 in Long integer arithmetic, so the remainder
     * is dropped: start 10000 and end 12750 give 2750 / 1000 = "2", and a gap under 1000 gives
     * "0".
     */
    class Pay(start: Long, end: Long) : FirebaseEventLog("PPS Pay", mapOf("process_duration" to ((end - start) / 1000).toString()))
    /**
     * A null error is replaced by an empty string so the map stays String to String; a successful
     * payment therefore sends error="".
     */
    class Paid(error: String?) : FirebaseEventLog("PPS Paid", mapOf("error" to (error ?: "")))
    class PaymentCancelled(lastPage: String) : FirebaseEventLog("PPS Payment Cancelled", mapOf("error" to lastPage))

    /** Refund */

    class RefundType : FirebaseEventLog("PPS Refund Type")
    class RefundPartial : FirebaseEventLog("PPS Partial Refund")
    class RefundPartialSelection : FirebaseEventLog("PPS Partial Refund List")
    class RefundFull : FirebaseEventLog("PPS Full Refund")
    /**
     * success is encoded as "1" or "0", matching the other boolean parameters.
     */
    class RefundStatus(success: Boolean) : FirebaseEventLog("PPS Refund Status", mapOf("success" to (if (success) 1 else 0).toString()))
    class Terminal : FirebaseEventLog("PPS Terminal")
}
