/*
 * Drives the cart screen end to end under Robolectric. Each test fills the cart through the SDK,
 * opens the cart from the home button, then reads what is drawn by walking the view trees of the
 * activity and of every dialog window. The helpers build on one another: frags() gathers every
 * fragment, shown() collects the visible views of all windows, and texts(), shownText(), total()
 * and errors() read labels from that list. Totals are always checked against a fresh server cart
 * from PPSRepository, so a screen value passes only if it matches what the server holds.
 */
package com.syrato.ppssdk.cart

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.TestShop
import com.syrato.ppssdk.TestShop.idle
import com.syrato.ppssdk.TestShop.waitFor
import com.syrato.ppssdk.models.cart.UpdateCart
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.presentation.cart.CartFragment
import com.syrato.ppssdk.presentation.cart.promo_code.PromoCodeDialogFragment
import com.syrato.ppssdk.presentation.error.ErrorDialog
import com.syrato.ppssdk.presentation.payments.PaymentRootDialog
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tall screen qualifier gives the cart list room to lay out its lines as child views, and
 * tree() can only find views that are attached to the tree.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class CartTest {

    /**
     * Walks depth first, returning a view and its descendants. A view that is not VISIBLE drops
     * out with its whole subtree, so a GONE row hides its labels too.
     */
    private fun tree(v: View): List<View> = if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())
    /**
     * Also descends into each fragment's child manager, so fragments nested in a navigation host
     * or a dialog are found.
     */
    private fun frags(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + frags(it.childFragmentManager) }
    /**
     * Dialogs draw in their own windows, outside the activity's decor view, so each
     * DialogFragment's window is added before the walk.
     */
    private fun shown(a: FragmentActivity) = (listOf(a.window.decorView) +
        frags(a.supportFragmentManager).mapNotNull { (it as? DialogFragment)?.dialog?.window?.decorView }).flatMap(::tree)
    private fun texts(a: FragmentActivity) = shown(a).mapNotNull { (it as? TextView)?.text?.toString() }
    /**
     * Climbs from the given view to the first clickable ancestor, so a label inside a clickable
     * row can be passed in. If nothing is clickable, the `!!` fails the test. idle(300) then lets
     * the click's work run.
     */
    private fun tap(v: View?) { var x = v; while (x != null && !x.isClickable) x = x.parent as? View; x!!.performClick(); idle(300) }
    /**
     * Runs the main-looper tasks due within the next ms on the paused Robolectric clock, which is
     * how the cart's delayed batch sends are released.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun errors(a: FragmentActivity) = frags(a.supportFragmentManager).filterIsInstance<ErrorDialog>()
        .mapNotNull { it.view?.findViewById<TextView>(R.id.error_message)?.text?.toString() }
    /**
     * Returns null when no visible view has that id; a visible view with that id that is not a
     * TextView fails the cast.
     */
    private fun shownText(a: FragmentActivity, id: Int) = shown(a).firstOrNull { it.id == id }?.let { (it as TextView).text.toString() }
    private fun total(a: FragmentActivity) = shownText(a, R.id.order_value)
    /**
     * Trims trailing zeros and then the dot to match the screen: "27.50" becomes "$27.5" and
     * "18.00" becomes "$18".
     */
    private fun serverTotal() = "\$" + runBlocking { PPSRepository().loadCurrentCart() }.finalAmount.trimEnd('0').trimEnd('.')

    /** Fills the guest cart through the cart manager, then opens the cart from the home cart button. */
    private fun openCart(vararg lines: UpdateCart): FragmentActivity {
        val a = TestShop.start()
        PPSSDK.cartManager.updateMulti(lines.toList())
        // The cached size is the sum of the line counts; lines of 2, 1 and 1 must reach 4 before
        // the cart is opened.
        assertTrue(waitFor { PPSSDK.cartManager.getCartSizeCached() == lines.sumOf { it.new_count } })
        tap(a.findViewById(R.id.cart_button))
        // A non-null total shows that the cart has loaded, not just that the fragment exists.
        assertTrue(waitFor { frags(a.supportFragmentManager).any { it is CartFragment } && total(a) != null })
        return a
    }

    @Test
    fun cartShowsLinesByCategoryWithSlotAndTotalsAndFollowsChanges() {
        // The timed line needs a real slot id, so the first one the server offers is used.
        val slot = runBlocking { PPSRepository().loadAvailableTime("1011") }.first().id
        val a = openCart(UpdateCart(2, null, "1021"), UpdateCart(1, slot, "1011"), UpdateCart(1, null, "3011"))
        val t = texts(a)
        assertTrue(t.containsAll(listOf("Mesa Museum Entry", "Harbor Park Day Pass", "Fish Tacos", "General", "Adult")))
        assertTrue(t.any { it.startsWith("Visit: ") })
        // The lines of 2, 1 and 1 give a quantity of 4.
        assertEquals("4", shownText(a, R.id.order_qty))
        assertEquals(serverTotal(), total(a))
        // quantity change from the cart line
        var general = shown(a).first { it.id == R.id.ticket_type && (it as TextView).text == "General" }
        // Climbs from the label to the direct child of cart_recycler, so btn_more is found in that
        // line and not in another.
        while ((general.parent as View).id != R.id.cart_recycler) general = general.parent as View
        general.findViewById<View>(R.id.btn_more).performClick()
        // The stepper change is batched; passing 1100 ms releases it to the server.
        advance(1100)
        // After the increment the lines hold 3, 1 and 1, which gives 5.
        assertTrue(waitFor { shownText(a, R.id.order_qty) == "5" })
        assertEquals(serverTotal(), total(a))
        // pull to refresh shows a change made elsewhere
        runBlocking { PPSRepository().updateCart("1021", 1, null) }
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.cart_swipe)
        // Setting isRefreshing first mirrors a real pull. The reflective call below fires the
        // private refresh listener as a swipe would, and the wait afterwards needs the spinner to
        // have stopped.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The server now holds 1 of the first line, so the lines give 1 + 1 + 1 = 3.
        assertTrue(waitFor { shownText(a, R.id.order_qty) == "3" && !swipe.isRefreshing })
        assertEquals(serverTotal(), total(a))
        // a donation line can be removed
        runBlocking { PPSSDK.cartManager.setDonation("5.00") {} }
        // setDonation's callback is empty, so the wait is for the line to appear on screen.
        assertTrue(waitFor { texts(a).contains("Donations") })
        // Taps the first visible remove button, which the test takes to be the donation line's.
        tap(shown(a).first { it.id == R.id.remove_btn })
        assertTrue(waitFor { !texts(a).contains("Donations") })
        // A donation that is missing and one of zero amount both pass.
        assertEquals(null, runBlocking { PPSRepository().loadCurrentCart() }.donation?.finalAmount?.takeIf { it.toDouble() > 0 })
        // checkout opens the payment dialog
        tap(a.findViewById(R.id.go_to_checkout_btn))
        // The dialog is looked up by its tag in the activity's fragment manager.
        assertTrue(waitFor { a.supportFragmentManager.findFragmentByTag("Payment_Dialog") is PaymentRootDialog })
    }

    @Test
    fun promoCodeLowersTheTotalShowsItsNameAndErrorsShow() {
        // A one-line cart makes the promo code's effect on the total easy to compare.
        val a = openCart(UpdateCart(1, null, "1021"))
        val before = total(a)
        // tap() climbs from the text to its clickable parent.
        tap(shown(a).first { it is TextView && it.text == "Add Discount Code" })
        assertTrue(waitFor { frags(a.supportFragmentManager).any { it is PromoCodeDialogFragment && it.view != null } })
        // The views are read once, because the same dialog instance stays open through both
        // failing tries.
        val dialog = frags(a.supportFragmentManager).filterIsInstance<PromoCodeDialogFragment>().first().requireView()
        val progress = dialog.findViewById<View>(R.id.progress)
        val add = dialog.findViewById<View>(R.id.add_button)
        add.performClick()
        assertTrue(waitFor { errors(a).contains("Promo Code is empty.") })
        dialog.findViewById<AppCompatEditText>(R.id.promo_code).setText("NOPE7")
        // Nothing idles between the click and the progress check, so the progress is caught while
        // the request is still pending.
        add.performClick()
        assertEquals(View.VISIBLE, progress.visibility) // progress while the server is asked
        assertTrue(waitFor { errors(a).contains("The discount code NOPE7 is not valid.") })
        assertEquals(View.GONE, progress.visibility)
        dialog.findViewById<AppCompatEditText>(R.id.promo_code).setText("summer10")
        add.performClick()
        // advance(100) on each poll lets the dialog's dismissal run on the paused main looper.
        assertTrue(waitFor { advance(100); frags(a.supportFragmentManager).none { it is PromoCodeDialogFragment } })
        // The total must differ from the value before the discount, and a discount name must be
        // drawn.
        assertTrue(waitFor { total(a) != before && shownText(a, R.id.discount_name).orEmpty().isNotBlank() })
        assertEquals(serverTotal(), total(a))
        assertTrue(texts(a).contains("Remove Discount Code"))
        tap(shown(a).first { it is TextView && it.text == "Remove Discount Code" })
        // Removing the code restores exactly the total from before the discount.
        assertTrue(waitFor { total(a) == before && texts(a).contains("Add Discount Code") })
    }
}
