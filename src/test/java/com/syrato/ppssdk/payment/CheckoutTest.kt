package com.syrato.ppssdk.payment

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.material.textfield.TextInputEditText
import com.stripe.android.view.CardInputWidget
import com.stripe.android.view.StripeEditText
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.TestShop
import com.syrato.ppssdk.TestShop.idle
import com.syrato.ppssdk.TestShop.waitFor
import com.syrato.ppssdk.models.cards.GooglePayCard
import com.syrato.ppssdk.models.login.LoginResponse
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.presentation.PPSMainActivity
import com.syrato.ppssdk.presentation.payments.PaymentRootDialog
import com.syrato.ppssdk.presentation.payments.add_card.AddCardFragment
import com.syrato.ppssdk.presentation.payments.card_list.CreditCardsListFragment
import com.syrato.ppssdk.presentation.payments.confirmation.ConfirmationFragment
import com.syrato.ppssdk.presentation.payments.confirmation.ConfirmationFragmentArgs
import com.syrato.ppssdk.presentation.payments.google_summary.PaymentGoogleSummaryFragment
import com.syrato.ppssdk.presentation.payments.summary.PaymentSummaryFragment
import java.nio.file.Files
import java.nio.file.Paths
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

/** Checkout: saved cards, a new card, the guest path, summary and confirmation (issue 9). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class CheckoutTest {

    /**
     * Stops at any view that is not VISIBLE, so children of a GONE or INVISIBLE parent are left
     * out even when they are visible themselves.
     */
    private fun tree(v: View): List<View> = if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())
    private fun frags(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + frags(it.childFragmentManager) }
    /**
     * Dialog content lives in its own window rather than under the activity's decor view, so each
     * dialog's decor view is walked as well.
     */
    private fun shown(a: FragmentActivity) = (listOf(a.window.decorView) +
        frags(a.supportFragmentManager).mapNotNull { (it as? DialogFragment)?.dialog?.window?.decorView }).flatMap(::tree)
    private fun texts(a: FragmentActivity) = shown(a).filterIsInstance<TextView>().map { it.text.toString() }
    /**
     * Climbs to the nearest clickable ancestor; a null start or no clickable ancestor makes x!!
     * throw. It then idles 300 ms.
     */
    private fun tap(v: View?) { var x = v; while (x != null && !x.isClickable) x = x.parent as? View; x!!.performClick(); idle(300) }
    /**
     * Matches the text exactly, and first throws if no visible view has it.
     */
    private fun tapText(a: FragmentActivity, t: String) = tap(shown(a).first { it is TextView && it.text.toString() == t })
    /**
     * Moves the main looper's clock ahead by ms and runs the tasks that fall due.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Returns the view of the newest fragment of type T that has one, or null.
     */
    private inline fun <reified T : Fragment> screen(a: FragmentActivity): View? =
        frags(a.supportFragmentManager).lastOrNull { it is T && it.view != null }?.view
    /**
     * Matches by substring, for up to 20 s, and reports t if the text never appears.
     */
    private fun waitShown(a: FragmentActivity, t: String) = assertTrue(t, waitFor(20000) { advance(50); texts(a).any { it.contains(t) } })
    private fun errors(a: FragmentActivity) = shown(a).filter { it.id == R.id.error_message }.map { (it as TextView).text.toString() }
    /**
     * Waits up to 30 s for any visible error_message view and returns the last one's text, or null
     * on timeout.
     */
    private fun errorShown(a: FragmentActivity) = waitFor(30000) { advance(50); errors(a).isNotEmpty() }.let { errors(a).lastOrNull() }
    private fun names(v: View, first: String, last: String, email: String) {
        v.findViewById<TextInputEditText>(R.id.f_name_et).setText(first)
        v.findViewById<TextInputEditText>(R.id.l_name_et).setText(last)
        v.findViewById<TextInputEditText>(R.id.e_mail_et).setText(email)
    }

    /**
     * Stores a session directly instead of signing in through the UI.
     */
    private fun login() = PPSSDK.userManager.storeSession(LoginResponse("ann0seed0key0000000000000000000000000001", "ann@example.com"))
    /**
     * runBlocking makes the suspend call usable from the test thread, so the cart is read straight
     * from the server.
     */
    private fun serverCart() = runBlocking { PPSRepository().loadCurrentCart() }

    /** Starts the shop, puts one museum ticket in the cart and taps Checkout on the cart screen. */
    private fun checkout(loggedIn: Boolean): FragmentActivity {
        val a = TestShop.start()
        if (loggedIn) login()
        // Product "1021" is put in the cart with quantity 1 on the server before the cart screen
        // opens.
        runBlocking { PPSRepository().updateCart("1021", 1, null) }
        tap(a.findViewById(R.id.cart_button))
        // Waiting for order_value makes sure the cart screen is laid out before its checkout
        // button is tapped.
        assertTrue(waitFor { shown(a).any { it.id == R.id.order_value } })
        tap(a.findViewById(R.id.go_to_checkout_btn))
        return a
    }

    /**
     * The expiry is 12/2030, so the default card stays unexpired.
     */
    private fun fillCard(v: View, number: String = "4242424242424242") = v.findViewById<CardInputWidget>(R.id.card_input).apply {
        setCardNumber(number); setExpiryDate(12, 2030); setCvcCode("123")
    }

    /** From the donation step (no amount picked) through the summary to the confirmation's result. */
    private fun donationSummaryPay(a: FragmentActivity): View {
        waitShown(a, "Donate")
        // Pays with no donation amount picked; the step must still lead to the summary.
        tap(shown(a).first { it.id == R.id.pay_button })
        assertTrue(waitFor(20000) { advance(50); screen<PaymentSummaryFragment>(a) != null })
        // The expected total comes from the server cart, so the summary must show "Total $"
        // followed by finalAmount's string form.
        val total = serverCart().finalAmount
        waitShown(a, "Total \$$total")
        tap(screen<PaymentSummaryFragment>(a)!!.findViewById(R.id.pay_button))
        assertTrue(waitFor { screen<ConfirmationFragment>(a) != null })
        return screen<ConfirmationFragment>(a)!!
    }

    @Test
    fun savedCardPaysCreatesTheOrderShowsSuccessAndEmptiesTheCart() {
        val a = checkout(loggedIn = true)
        // The order count is taken before paying (page 1, up to 100 orders) so the test can assert
        // exactly one new order.
        val orders = runBlocking { PPSRepository().loadOrders(1, 100) }.second.size
        // "4242" and "0341" are the last digits of the two saved cards in the seeded data.
        waitShown(a, "4242")
        val list = screen<CreditCardsListFragment>(a)!!
        assertTrue(texts(a).containsAll(listOf("0341", "Pay with Credit Card")))
        assertFalse(texts(a).any { it.contains("Google") })
        tapText(a, "4242")
        tap(list.findViewById(R.id.select_button))
        val done = donationSummaryPay(a)
        // Success means the confirmation message, no print-ticket button, one more order, an empty
        // server cart and a cached cart size of 0.
        assertTrue(waitFor(20000) { advance(50); done.findViewById<TextView>(R.id.message).let { it.isShown && it.text == "Order Confirmed" } })
        assertEquals(View.GONE, done.findViewById<View>(R.id.print_ticket_btn).visibility)
        assertEquals(orders + 1, runBlocking { PPSRepository().loadOrders(1, 100) }.second.size)
        assertTrue(serverCart().selectedProducts.isNullOrEmpty())
        assertTrue(waitFor { PPSSDK.cartManager.getCartSizeCached() == 0 })
    }

    @Test
    fun googlePayRowPaysThroughTheSheetAndSendsItsTokenWhichTheServerRefuses() {
        // Without the donation step the Google Pay row leads to its own summary
        val data = JSONObject(String(Files.readAllBytes(Paths.get("../../stubs/server/data.json"))))
        data.getJSONObject("config").put("show_donation", false)
        val server = StandInServer.start(0, Files.write(Files.createTempFile("standin-google", ".json"), data.toString().toByteArray()))
        // TestShop.server is read before the property is replaced, and the finally block later
        // restores the property from it.
        TestShop.server
        System.setProperty("ppssdk.server", server.baseUrl())
        // Sets the payment data that PaymentsClient returns: an email, a billing name and a
        // gateway token whose id the confirmation must carry.
        PaymentsClient.paymentData = JSONObject().put("email", "ann@example.com").put("paymentMethodData", JSONObject()
            .put("info", JSONObject().put("billingAddress", JSONObject().put("name", "Ann Lee")))
            .put("tokenizationData", JSONObject().put("type", "PAYMENT_GATEWAY").put("token", "{\"id\":\"tok_google_1\"}"))).toString()
        try {
            val a = checkout(loggedIn = true)
            waitShown(a, "Google Pay")
            tapText(a, "Google Pay")
            tap(screen<CreditCardsListFragment>(a)!!.findViewById(R.id.select_button))
            assertTrue(waitFor { advance(50); screen<PaymentGoogleSummaryFragment>(a)?.findViewById<View>(R.id.pay_button)?.isShown == true })
            tap(screen<PaymentGoogleSummaryFragment>(a)!!.findViewById(R.id.pay_button))
            // The pay button launches the payment sheet for result; feeding RESULT_OK with that
            // intent as data stands for the payer's confirmation.
            val sheet = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(sheet.intent, Activity.RESULT_OK, sheet.intent) // the payer confirms
            assertTrue(waitFor { advance(50); screen<ConfirmationFragment>(a) != null })
            val confirmation = frags(a.supportFragmentManager).last { it is ConfirmationFragment }
            // The card passed to the confirmation pairs the token's id with the billing name split
            // into first and last name, plus the email.
            assertEquals(GooglePayCard("tok_google_1", "Ann", "Lee", "ann@example.com"),
                ConfirmationFragmentArgs.fromBundle(confirmation.requireArguments()).card)
            val header = confirmation.requireView().findViewById<TextView>(R.id.error_header)
            // The server rejects the token, and the confirmation shows that in its error header.
            assertTrue(waitFor(20000) { advance(50); header.isShown && header.text.contains("card token could not be verified") })
        } finally {
            // Clears the payment data, points the SDK back at the shared server and stops the
            // second one, so later tests run against the usual setup.
            PaymentsClient.paymentData = null
            System.setProperty("ppssdk.server", TestShop.server.baseUrl())
            server.stop()
        }
    }

    @Test
    fun aDeclinedSavedCardShowsTheServersErrorAndKeepsTheCart() {
        val a = checkout(loggedIn = true)
        waitShown(a, "0341")
        // The card ending "0341" is declined by the server.
        tapText(a, "0341")
        tap(screen<CreditCardsListFragment>(a)!!.findViewById(R.id.select_button))
        val done = donationSummaryPay(a)
        val header = done.findViewById<TextView>(R.id.error_header)
        assertTrue(waitFor(20000) { advance(50); header.isShown && header.text == "Your card was declined." })
        // On a decline the confirmation message stays hidden, and the cart keeps its products.
        assertFalse(done.findViewById<View>(R.id.message).isShown)
        assertFalse(serverCart().selectedProducts.isNullOrEmpty())
    }

    @Test
    fun payWithANewCardMarksAnIncompleteCardThenEndsUnpaidAsStripeIsUnreachable() {
        val a = checkout(loggedIn = true)
        waitShown(a, "Pay with Credit Card")
        tapText(a, "Pay with Credit Card")
        assertTrue(waitFor { screen<AddCardFragment>(a) != null })
        val add = screen<AddCardFragment>(a)!!
        assertTrue(add.findViewById<View>(R.id.save_check_box).isShown)
        assertFalse(add.findViewById<View>(R.id.e_mail_til).isShown)
        // Only the number is set, so tapping pay must flag the missing widget fields and stay on
        // the add-card screen.
        val widget = add.findViewById<CardInputWidget>(R.id.card_input).apply { setCardNumber("4242424242424242") }
        tap(add.findViewById(R.id.pay_button))
        assertTrue(tree(widget).any { it is StripeEditText && it.shouldShowError })
        assertTrue(screen<AddCardFragment>(a) != null)
        fillCard(add)
        // The total quantity is recorded before paying so it can be compared after the failed
        // payment.
        val count = serverCart().selectedProducts!!.sumOf { it.selectedProductsCount }
        tap(add.findViewById(R.id.pay_button))
        val header = donationSummaryPay(a).findViewById<TextView>(R.id.error_header)
        // The payment fails because the Stripe API host cannot be reached, and the server cart's
        // quantity stays the same.
        assertTrue(waitFor(30000) { advance(50); header.isShown && header.text.contains("api.stripe.com") })
        assertEquals(count, serverCart().selectedProducts!!.sumOf { it.selectedProductsCount })
    }

    @Test
    fun tickingSaveCardNeedsNamesAndRegistersFirstWhichFailsWithStripesError() {
        val a = checkout(loggedIn = true)
        waitShown(a, "Pay with Credit Card")
        tapText(a, "Pay with Credit Card")
        assertTrue(waitFor { screen<AddCardFragment>(a) != null })
        val add = screen<AddCardFragment>(a)!!
        // Ticking save reveals the email field and makes the name fields required; the first
        // missing one reported is the first name.
        tap(add.findViewById(R.id.save_check_box))
        assertTrue(waitFor { add.findViewById<View>(R.id.e_mail_til).isShown })
        fillCard(add)
        tap(add.findViewById(R.id.pay_button))
        assertEquals("Enter First Name", errorShown(a))
        names(add, "Ann", "Lee", "ann@example.com")
        tap(add.findViewById(R.id.pay_button))
        // With names filled in, the card is registered with Stripe before paying; that call fails,
        // so the flow stays on the add-card screen and the server still lists two cards.
        assertTrue(waitFor(30000) { advance(50); errors(a).any { it.contains("api.stripe.com/v1/payment_methods") } })
        assertTrue(screen<AddCardFragment>(a) != null && screen<PaymentSummaryFragment>(a) == null)
        assertEquals(2, runBlocking { PPSRepository().loadCreditCards() }.size)
    }

    @Test
    fun guestStartsOnTheAddCardScreenNeedsNamesAndEmailThenEndsUnpaid() {
        // A guest skips the card list: there is no save checkbox, and the email field is shown.
        val a = checkout(loggedIn = false)
        assertTrue(waitFor { advance(50); screen<AddCardFragment>(a) != null })
        val add = screen<AddCardFragment>(a)!!
        assertFalse(add.findViewById<View>(R.id.save_check_box).isShown)
        assertTrue(add.findViewById<View>(R.id.e_mail_til).isShown)
        fillCard(add)
        tap(add.findViewById(R.id.pay_button))
        // Validation reports one field at a time in the order first name, last name, email; each
        // fix is followed by another tap on pay.
        assertEquals("Enter First Name", errorShown(a))
        names(add, "Cy", "", "")
        tap(add.findViewById(R.id.pay_button))
        assertTrue(waitFor { advance(50); errors(a).contains("Enter Last Name") })
        names(add, "Cy", "Ray", "not-an-email")
        tap(add.findViewById(R.id.pay_button))
        assertTrue(waitFor { advance(50); errors(a).contains("Enter Valid Email") })
        names(add, "Cy", "Ray", "cy@example.com")
        tap(add.findViewById(R.id.pay_button))
        // Once every field is valid the guest reaches the confirmation, and payment then fails on
        // the unreachable Stripe host.
        val header = donationSummaryPay(a).findViewById<TextView>(R.id.error_header)
        assertTrue(waitFor(30000) { advance(50); header.isShown && header.text.contains("api.stripe.com") })
    }

    @Test
    fun paymentDialogComesBackAfterRecreation() {
        TestShop.initialize()
        // The session is stored before the activity is built, so the payment dialog opens on the
        // saved-card list.
        login()
        val c = Robolectric.buildActivity(PPSMainActivity::class.java).setup()
        idle(1500)
        PaymentRootDialog {}.show(c.get())
        idle()
        // After recreation the card list must be restored inside the dialog.
        c.recreate()
        assertTrue(waitFor { screen<CreditCardsListFragment>(c.get()) != null })
    }
}
