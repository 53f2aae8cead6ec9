/*
 * Checks the refund flows: a full refund from order details, a partial refund with product
 * selection and amount checks, a refund started from a ticket page, restoring the refund dialog
 * after recreation, and the LiveData list helpers. Each test pays for its own order through
 * PPSRepository and opens it from the orders tab. It then walks the refund dialog, whose current
 * screen is found through the dialog's nested NavHostFragment. Validation messages are read from
 * the activity's "ErrorDialog" fragment, and the server state is checked afterwards with
 * loadOrderDetails.
 */
package com.syrato.ppssdk.order

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.TestShop
import com.syrato.ppssdk.extensions.addItem
import com.syrato.ppssdk.extensions.removeItem
import com.syrato.ppssdk.models.login.LoginResponse
import com.syrato.ppssdk.models.main.Category
import com.syrato.ppssdk.models.main.CategoryType
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.presentation.PPSMainActivity
import com.syrato.ppssdk.presentation.order.detail.OrderDetailsFragment
import com.syrato.ppssdk.presentation.refund.RefundsRootDialogFragment
import com.syrato.ppssdk.presentation.refund.confirmation.RefundConfirmationFragment
import com.syrato.ppssdk.presentation.refund.confirmation.RefundConfirmationFragmentArgs
import com.syrato.ppssdk.presentation.refund.full_refund.RefundFullFragment
import com.syrato.ppssdk.presentation.refund.partial_refund.RefundPartialFragment
import com.syrato.ppssdk.presentation.refund.select_products.SelectProductsFragment
import com.syrato.ppssdk.presentation.refund.select_type.RefundSelectTypeFragment
import com.syrato.ppssdk.views.tabLayout.MainTabLayout
import com.syrato.ppssdk.utils.user.UserManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Refunds from order details and from a ticket, for the seeded user ann; each test pays its own order. */
@RunWith(RobolectricTestRunner::class)
class RefundTest {

    @Before
    fun login() {
        // Every test runs as the stored session, and TestShop is initialized only after the
        // session is saved.
        UserManager(RuntimeEnvironment.getApplication())
            .storeSession(LoginResponse("ann0seed0key0000000000000000000000000001", "ann@example.com"))
        TestShop.initialize()
    }

    /**
     * Collects visible, non-blank texts depth-first; a view that is not VISIBLE hides its whole
     * subtree.
     */
    private fun texts(v: View?, out: MutableList<String> = mutableListOf()): List<String> {
        if (v == null || v.visibility != View.VISIBLE) return out
        if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun buy(vararg lines: Pair<String, Int>): String = runBlocking {
        val repo = PPSRepository()
        var cart = repo.loadCurrentCart()
        // Only the cart from the last update is kept, and its identifier and finalAmount are what
        // the payment uses.
        lines.forEach { cart = repo.updateCart(it.first, it.second, null) }
        repo.confirmCCPayment(cart.identifier, cart.finalAmount, "1001").identifier
    }

    /**
     * Fetches fresh details from the server on every call, so the result reflects refund claims
     * made since the last call.
     */
    private fun order(id: String) = runBlocking { PPSRepository().loadOrderDetails(id) }

    private fun screen(a: FragmentActivity): Fragment? =
        (a.supportFragmentManager.fragments.first { it is NavHostFragment } as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /**
     * Starts its own activity and returns it paired with the opened details screen.
     */
    private fun openOrder(id: String): Pair<FragmentActivity, OrderDetailsFragment> {
        val a = TestShop.start()
        val tabs = a.findViewById<MainTabLayout>(R.id.tabs)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { (it.tag as Category).type == CategoryType.ORDER }.select()
        val list = a.findViewById<RecyclerView>(R.id.main_list)
        // Re-evaluated on every call because rows are rebound while the list loads. firstOrNull
        // lets waitFor keep polling until the row is attached.
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { "#" + id.take(8) in texts(it).joinToString() } }
        assertTrue(TestShop.waitFor(15000) { row() != null })
        row()!!.performClick()
        // The details screen counts as ready once its view model holds the order; the extra idling
        // lets the views bind it.
        assertTrue(TestShop.waitFor(15000) { (screen(a) as? OrderDetailsFragment)?.viewModel?.detail?.value != null })
        TestShop.idle(500)
        return a to screen(a) as OrderDetailsFragment
    }

    /** The current screen of the refund dialog shown under [host]. */
    private fun refund(host: Fragment): Fragment? =
        (host.childFragmentManager.findFragmentByTag("RefundDetails_root")?.childFragmentManager
            ?.findFragmentById(R.id.refund_nav_host_fragment) as? NavHostFragment)?.childFragmentManager?.primaryNavigationFragment

    /** Order details' refund button, then the partial type: the product selection screen. */
    private fun selectProducts(details: Fragment): SelectProductsFragment {
        click(details, R.id.refund_button)
        assertTrue(TestShop.waitFor { refund(details) is RefundSelectTypeFragment })
        // Choosing the partial type and confirming leads to the product selection screen, which is
        // then returned.
        click(refund(details), R.id.type_partial_refund)
        click(refund(details), R.id.refund_claim_button)
        return refund(details) as SelectProductsFragment
    }

    /**
     * The 800 ms idle lets navigation and validation finish before the next screen lookup. The !!
     * throws if no refund screen is shown.
     */
    private fun click(f: Fragment?, id: Int) { f!!.requireView().findViewById<View>(id).performClick(); TestShop.idle(800) }
    /**
     * Only sets the text; validation runs when the claim button is clicked.
     */
    private fun type(f: Fragment?, id: Int, text: String) = f!!.requireView().findViewById<EditText>(id).setText(text)
    /**
     * With no error dialog the list is empty, so substring checks keep failing until a dialog
     * appears.
     */
    private fun lastError(a: FragmentActivity) = texts(a.supportFragmentManager.findFragmentByTag("ErrorDialog")?.view).joinToString()

    @Test
    @Config(qualifiers = "de-rDE")
    fun fullRefundNeedsReasonSendsClaimAndRefreshesOrder() {
        // Over 1,000.00 and in a locale with a decimal comma, the amount the full refund sends must
        // still be one the server can read.
        val id = buy("1021" to 49, "3022" to 1)
        val (a, details) = openOrder(id)
        click(details, R.id.refund_button)
        assertTrue(TestShop.waitFor { refund(details) is RefundSelectTypeFragment })
        // Full refund is the preselected type, so the claim button goes straight to the full
        // refund screen.
        assertTrue(refund(details)!!.requireView().findViewById<View>(R.id.type_full_refund).isSelected)
        click(refund(details), R.id.refund_claim_button)
        assertTrue(refund(details) is RefundFullFragment)
        click(refund(details), R.id.refund_claim_button)
        // Claiming with an empty reason shows an error and leaves the user on the same screen.
        assertTrue(TestShop.waitFor { "Refunds reason can't be empty" in lastError(a) })
        assertTrue(refund(details) is RefundFullFragment)
        type(refund(details), R.id.reason, "Cannot come")
        click(refund(details), R.id.refund_claim_button)
        assertTrue(refund(details) is RefundConfirmationFragment)
        // The amount reaches the confirmation screen through its navigation arguments. The regex
        // accepts only digits, a dot and one or two decimals, so "1234.50" passes while "1.234,50"
        // fails.
        val sent = RefundConfirmationFragmentArgs.fromBundle(refund(details)!!.requireArguments()).amount
        assertTrue(sent, Regex("\\d+\\.\\d{1,2}").matches(sent))
        // The result of this wait is ignored; the next assertion reports the screen's texts if the
        // message never appears.
        TestShop.waitFor(15000) { "Refund Claim Sent" in texts(refund(details)?.view) }
        assertTrue(texts(refund(details)?.view).toString(), "Refund Claim Sent" in texts(refund(details)?.view))
        // After a full refund, every purchased product is expected to have a pending refund on the
        // server.
        assertTrue(order(id).purchaseProducts.all { it.hasPendingRefund == true })
        click(refund(details), R.id.close_button)
        // After closing, the details screen refreshes and disables the button, showing the
        // sent-claim text.
        assertTrue(TestShop.waitFor(15000) {
            details.requireView().findViewById<TextView>(R.id.refund_button).let { !it.isEnabled && it.text == "Refund claim was successfully sent" }
        })
    }

    @Test
    fun refundDialogComesBackAfterRecreation() {
        val id = buy("1021" to 1)
        val c = Robolectric.buildActivity(PPSMainActivity::class.java).setup()
        TestShop.idle(1500)
        val host = screen(c.get())!!
        // The arguments pass initScreen 2 and the order, and the assertion below expects the
        // dialog to open on the full refund screen.
        RefundsRootDialogFragment {}.apply { arguments = bundleOf("initScreen" to 2, "order" to order(id)) }.show(host)
        TestShop.idle()
        c.recreate()
        // Both conditions are re-read from the recreated activity, because the old fragments are
        // gone.
        assertTrue(TestShop.waitFor { refund(screen(c.get())!!)?.view != null && refund(screen(c.get())!!) is RefundFullFragment })
    }

    @Test
    fun partialRefundSelectsProductsAndChecksAmount() {
        val id = buy("1021" to 1, "2011" to 1, "3021" to 1)
        val shirt = order(id).purchaseProducts.first { it.variantId == 2011 }
        val (a, details) = openOrder(id)
        val select = selectProducts(details)
        val claim = select.requireView().findViewById<View>(R.id.refund_claim_button)
        // With nothing selected, the claim button stays disabled.
        assertFalse(claim.isEnabled)
        val list = select.requireView().findViewById<RecyclerView>(R.id.recycler)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { shirt.name in texts(it) }
        row.findViewById<CheckBox>(R.id.check_box).performClick()
        TestShop.idle()
        assertTrue(claim.isEnabled)
        click(select, R.id.refund_claim_button)
        val partial = refund(details) as RefundPartialFragment
        // The price field is prefilled with the selected product's finalAmount string.
        assertTrue(TestShop.waitFor { partial.requireView().findViewById<EditText>(R.id.price_et).text.toString() == shirt.finalAmount })
        type(partial, R.id.reason, "Wrong size")
        // An amount of 0 is rejected, and so is 99.00 next, which is above the selected product's
        // amount; the screen stays on partial refund after both.
        type(partial, R.id.price_et, "0")
        click(partial, R.id.refund_claim_button)
        assertTrue(TestShop.waitFor { "Refund amount must be bigger than 0.00" in lastError(a) })
        type(partial, R.id.price_et, "99.00")
        click(partial, R.id.refund_claim_button)
        assertTrue(TestShop.waitFor { "Refund amount can't be bigger than" in lastError(a) })
        assertTrue(refund(details) is RefundPartialFragment)
        // An amount within range is accepted, and the server afterwards marks only the shirt as
        // pending.
        type(partial, R.id.price_et, "10.00")
        click(partial, R.id.refund_claim_button)
        assertTrue(TestShop.waitFor(15000) { "Refund Claim Sent" in texts(refund(details)?.view) })
        assertEquals(listOf(shirt._id), order(id).purchaseProducts.filter { it.hasPendingRefund == true }.map { it._id })
    }

    @Test
    fun selectionSurvivesScrollingRecycledRows() {
        // Twenty units give a list longer than the screen, so its rows are recycled while
        // scrolling.
        val id = buy("3021" to 20)
        val (_, details) = openOrder(id)
        val select = selectProducts(details)
        val list = select.requireView().findViewById<RecyclerView>(R.id.recycler)
        listOf(1, 2).forEach { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CheckBox>(R.id.check_box).performClick(); TestShop.idle(300) }
        // Scrolling far down and back up recycles and rebinds the rows at positions 1 and 2. Their
        // check state must therefore come from the stored selection rather than from the old
        // views.
        list.scrollBy(0, 100000)
        list.scrollBy(0, -100000)
        TestShop.idle()
        assertTrue(listOf(1, 2).all { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CheckBox>(R.id.check_box).isChecked })
        click(select, R.id.refund_claim_button)
        // BigDecimal addition keeps two decimals, so a unit of "12.50" gives an expected prefill
        // of "25.00".
        val unit = order(id).purchaseProducts[0].finalAmount.toBigDecimal()
        assertTrue(TestShop.waitFor {
            (refund(details) as? RefundPartialFragment)?.requireView()?.findViewById<EditText>(R.id.price_et)?.text.toString() == (unit + unit).toString()
        })
    }

    @Test
    fun partialRefundOverAThousandIsPrefilledReadably() {
        val id = buy("1021" to 56)
        val (_, details) = openOrder(id)
        val select = selectProducts(details)
        val list = select.requireView().findViewById<RecyclerView>(R.id.recycler)
        (0 until list.adapter!!.itemCount).forEach { position ->
            list.scrollToPosition(position)
            // Each position is scrolled into view first, because only attached holders can be
            // found. The ?. skips any position whose holder is still not attached.
            TestShop.idle(100)
            list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<CheckBox>(R.id.check_box)?.let { it.performClick(); TestShop.idle(100) }
        }
        click(select, R.id.refund_claim_button)
        val partial = refund(details) as RefundPartialFragment
        // The expected prefill is the BigDecimal sum in plain form, with no grouping separator,
        // for example "1120.00".
        val total = order(id).purchaseProducts.sumOf { it.finalAmount.toBigDecimal() }
        assertTrue(TestShop.waitFor { partial.requireView().findViewById<EditText>(R.id.price_et).text.toString() == total.toString() })
        type(partial, R.id.reason, "Cannot come")
        click(partial, R.id.refund_claim_button)
        assertTrue(TestShop.waitFor(15000) { "Refund Claim Sent" in texts(refund(details)?.view) })
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun ticketRefundShowsServerError() {
        val id = buy("1021" to 1, "2011" to 1)
        val (_, details) = openOrder(id)
        val content = details.requireView().findViewById<RecyclerView>(R.id.content)
        // Position 4 holds the button of a ticket row; the resumed page below is the ticket it
        // opens.
        content.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.button_text).performClick()
        TestShop.idle(1500)
        val page = details.childFragmentManager.findFragmentByTag("TicketDetails_root")!!.childFragmentManager.fragments.first { it.isResumed }
        // A refund started from a ticket page opens directly on the partial screen, prefilled with
        // that ticket's amount.
        click(page, R.id.refund_button)
        val partial = refund(page) as RefundPartialFragment
        val first = order(id).purchaseProducts[0]
        assertTrue(TestShop.waitFor { partial.requireView().findViewById<EditText>(R.id.price_et).text.toString() == first.finalAmount })
        // Meanwhile the same ticket is claimed elsewhere: the server refuses the second claim.
        runBlocking { PPSRepository().confirmRefund(id, "1.00", "elsewhere", listOf(first._id.toString())) }
        type(partial, R.id.reason, "Cannot come")
        click(partial, R.id.refund_claim_button)
        // The refusal is shown inside the refund dialog's current screen, not in the error dialog.
        assertTrue(TestShop.waitFor(15000) { "A return is already requested" in texts(refund(page)?.view).joinToString() })
    }

    @Test
    fun checksInARowAllCountBeforeTheScreenRedraws() {
        val selected = MutableLiveData<List<String>>(emptyList())
        // All four calls run before the looper idles, so each one must build on the value left by
        // the previous call; the expected result ["b", "c"] shows that.
        selected.addItem("a"); selected.addItem("b"); selected.removeItem("a"); selected.addItem("c")
        TestShop.idle(100)
        assertEquals(listOf("b", "c"), selected.value)
    }
}
