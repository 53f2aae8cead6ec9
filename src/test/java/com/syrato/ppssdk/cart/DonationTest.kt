package com.syrato.ppssdk.cart

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.TestShop
import com.syrato.ppssdk.TestShop.idle
import com.syrato.ppssdk.TestShop.waitFor
import com.syrato.ppssdk.models.cart.UpdateCart
import com.syrato.ppssdk.models.login.LoginResponse
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.presentation.donnation.DonationFragment
import com.syrato.ppssdk.presentation.payments.summary.PaymentSummaryFragment
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class DonationTest {

    /**
     * Lists a visible view and its visible descendants; a hidden view removes its whole subtree.
     */
    private fun tree(v: View): List<View> = if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())
    private fun frags(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + frags(it.childFragmentManager) }
    /**
     * Adds each DialogFragment's own window, since the payment dialog's views are not under the
     * activity's decor view.
     */
    private fun shown(a: FragmentActivity) = (listOf(a.window.decorView) +
        frags(a.supportFragmentManager).mapNotNull { (it as? DialogFragment)?.dialog?.window?.decorView }).flatMap(::tree)
    /**
     * Climbs to the nearest clickable ancestor before clicking; with none, the `!!` fails the
     * test.
     */
    private fun tap(v: View?) { var x = v; while (x != null && !x.isClickable) x = x.parent as? View; x!!.performClick(); idle(300) }
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Reads the number after "$" with commas removed, so "$1,023.50" gives 1023.5, which passes
     * against 1023.5 within half a cent.
     */
    private fun near(text: CharSequence, x: Double) = Math.abs(text.toString().substringAfter("$").replace(",", "").toDouble() - x) < 0.005

    /** Cart, checkout with the saved card 4242, then the donation step; returns its view. */
    private fun toDonation(a: FragmentActivity): View {
        tap(a.findViewById(R.id.cart_button))
        assertTrue(waitFor { shown(a).any { it.id == R.id.order_value } })
        tap(a.findViewById(R.id.go_to_checkout_btn))
        // advance(50) on each poll lets the paused main looper load the payment methods.
        assertTrue(waitFor { advance(50); shown(a).any { it is TextView && it.text == "4242" } })
        tap(shown(a).first { it is TextView && it.text == "4242" })
        // A card must be chosen before select_button moves on to the donation step.
        tap(shown(a).first { it.id == R.id.select_button })
        assertTrue(waitFor { frags(a.supportFragmentManager).any { it is DonationFragment && it.view != null } })
        return frags(a.supportFragmentManager).filterIsInstance<DonationFragment>().first().requireView()
    }

    @Test
    fun presetAndCustomAmountsMoveTheTotalAndPayGoesOnToTheSummary() {
        val a = TestShop.start()
        PPSSDK.userManager.storeSession(LoginResponse("ann0seed0key0000000000000000000000000001", "ann@example.com"))
        runBlocking { PPSRepository().updateCart("1021", 1, null) }
        // The server total before any donation is the base that the screen totals are measured
        // from.
        val base = runBlocking { PPSRepository().loadCurrentCart() }.finalAmount.toDouble()
        val d = toDonation(a)
        val total = d.findViewById<TextView>(R.id.total)
        // The total is awaited as non-blank first, so near() never parses an empty label.
        assertTrue(waitFor { total.text.isNotBlank() && near(total.text, base) })
        tap(d.findViewById<View>(R.id.five_dollars))
        // Picking five dollars adds 5 to the base and labels the donation.
        assertTrue(waitFor { near(total.text, base + 5) && d.findViewById<TextView>(R.id.donation).text == "Donate: \$5" })
        tap(d.findViewById<View>(R.id.custom))
        val picker = d.findViewById<NumberPicker>(R.id.customPicker)
        assertEquals(View.VISIBLE, picker.visibility)
        (NumberPicker::class.java.getDeclaredField("mOnValueChangeListener").apply { isAccessible = true }.get(picker)
            as NumberPicker.OnValueChangeListener).onValueChange(picker, 0, 55) // 55 -> $75
        // Setting a NumberPicker's value in code fires no listener, so the private listener is
        // called by reflection above; the total must then gain 75.
        assertTrue(waitFor { near(total.text, base + 75) })
        tap(d.findViewById<View>(R.id.pay_button))
        assertTrue(waitFor { frags(a.supportFragmentManager).any { it is PaymentSummaryFragment && it.view != null } })
        val summary = frags(a.supportFragmentManager).first { it is PaymentSummaryFragment }
        // The navigation controller must have moved to the summary destination, not merely shown
        // the fragment.
        assertEquals(R.id.paymentSummaryFragment, NavHostFragment.findNavController(summary).currentDestination?.id)
        val cart = runBlocking { PPSRepository().loadCurrentCart() }
        // The server stores the custom 75 as the donation.
        assertEquals(75.0, cart.donation!!.finalAmount.toDouble(), 0.001)
        assertTrue(waitFor { shown(a).any { it.id == R.id.total_amount && near((it as TextView).text, cart.finalAmount.toDouble()) } })
    }

    @Test
    fun theCartsDonationIsPreselectedAndPickingItAgainClearsItInTheCart() {
        val a = TestShop.start()
        PPSSDK.userManager.storeSession(LoginResponse("ann0seed0key0000000000000000000000000001", "ann@example.com"))
        // The donation is placed on the server before the screen opens, using the cart that
        // updateCart returns.
        val held = runBlocking { PPSRepository().run { setDonation(updateCart("1021", 1, null).identifier, "5.00") } }
        // The ticket-only total is the held total less the 5 donated.
        val base = held.finalAmount.toDouble() - 5
        val d = toDonation(a)
        val total = d.findViewById<TextView>(R.id.total)
        // The stored donation is preselected, so the total already includes it.
        assertTrue(waitFor { near(total.text, base + 5) })
        tap(d.findViewById<View>(R.id.five_dollars))
        // Tapping the selected amount again deselects it, and the total falls back to the base.
        assertTrue(waitFor { near(total.text, base) })
        tap(d.findViewById<View>(R.id.pay_button))
        assertTrue(waitFor { frags(a.supportFragmentManager).any { it is PaymentSummaryFragment && it.view != null } })
        // Paying with no amount selected leaves the server cart without a donation.
        assertEquals(null, runBlocking { PPSRepository().loadCurrentCart() }.donation)
    }
}
