/*
 * Opens a combo product whose tickets each need a date, and checks that adding to the cart waits
 * for every date, then adds one of each ticket at the chosen slots. pickSlot() opens the time
 * dialog from a date row, waits for its slots to load and accepts the slot it offers. The default
 * time zone is moved west of UTC for the test and restored afterwards, so the preselected slot day
 * is checked against the device's own date.
 */
package com.syrato.ppssdk.detail

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.TestShop
import com.syrato.ppssdk.TestShop.idle
import com.syrato.ppssdk.TestShop.waitFor
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.presentation.cart.CartFragment
import com.syrato.ppssdk.presentation.combo_detail.ComboDetailFragment
import com.syrato.ppssdk.presentation.select_time.SelectTimeDialog
import com.syrato.ppssdk.views.CartButton
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class ComboDetailTest {

    private fun tree(v: View): List<View> = if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())
    private fun frags(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + frags(it.childFragmentManager) }
    private fun shown(a: FragmentActivity) = (listOf(a.window.decorView) +
        frags(a.supportFragmentManager).mapNotNull { (it as? DialogFragment)?.dialog?.window?.decorView }).flatMap(::tree)
    private fun tap(v: View?) { var x = v; while (x != null && !x.isClickable) x = x.parent as? View; x!!.performClick(); idle(300) }

    /**
     * Waits until the dialog has hidden its progress, then confirms with pay_button. The 1000 ms
     * idle lets the dismissal and its result run.
     */
    private fun pickSlot(a: FragmentActivity, date: TextView) {
        tap(date)
        assertTrue(waitFor { frags(a.supportFragmentManager).any { it is SelectTimeDialog && it.view?.findViewById<View>(R.id.progress)?.visibility == View.GONE } })
        frags(a.supportFragmentManager).filterIsInstance<SelectTimeDialog>().first().requireView().findViewById<View>(R.id.pay_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(waitFor { frags(a.supportFragmentManager).none { it is SelectTimeDialog } })
    }

    @After
    fun restoreZone() = TimeZone.setDefault(null)

    @Test
    fun addToCartWaitsForEveryRequiredDateThenAddsAllTickets() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")) // a device west of UTC
        val a = TestShop.start()
        assertTrue(waitFor { shown(a).any { it is TextView && it.text == "Family Day Combo" } })
        tap(shown(a).first { it is TextView && it.text == "Family Day Combo" })
        // The combo shows two date rows, one for each ticket.
        assertTrue(waitFor { shown(a).count { it.id == R.id.ticket_date } == 2 })
        val add = a.findViewById<View>(R.id.add_to_cart_button)
        // The button stays disabled while any date is unpicked.
        assertFalse(add.isEnabled)
        // Kept as a lambda so that each call reads the rows shown at that moment.
        val dates = { shown(a).filter { it.id == R.id.ticket_date }.map { it as TextView } }
        pickSlot(a, dates()[0])
        // The first row now shows its slot, while the second still shows its placeholder.
        assertNotEquals("Select time", dates()[0].text.toString())
        assertEquals("Select time", dates()[1].text.toString())
        assertFalse(add.isEnabled)
        pickSlot(a, dates()[1])
        assertTrue(waitFor { add.isEnabled })
        tap(add)
        // One of each ticket gives a size of 2.
        assertTrue(waitFor { PPSSDK.cartManager.getCartSizeCached() == 2 && a.findViewById<CartButton>(R.id.cart_button).count == 2 })
        // Each ticket holds exactly one slot.
        assertEquals(1, PPSSDK.cartManager.getTimeSlotsFor("1011").size)
        assertEquals(1, PPSSDK.cartManager.getTimeSlotsFor("1012").size)
        // the first slot from the device's today on is preselected, and its date shows as that day
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // Dates compare correctly as strings, because yyyy-MM-dd sorts in date order.
        val firstDay = runBlocking { PPSRepository().loadAvailableTime("1011") }.map { it.date }.filter { it >= today }.minOrNull()!!
        // The second dash-separated part of the slot id is read as yyyyMMdd.
        val slotDay = SimpleDateFormat("yyyyMMdd", Locale.US).parse(PPSSDK.cartManager.getTimeSlotsFor("1011").single().timeSlotId.split('-')[1])!!
        assertEquals(firstDay, SimpleDateFormat("yyyy-MM-dd", Locale.US).format(slotDay))
        // The date label starts with the slot day in MMM dd, yy form.
        assertTrue(dates()[0].text.startsWith(SimpleDateFormat("MMM dd, yy", Locale.US).format(slotDay)))
        // Adding again counts up the tickets already held at the chosen slots
        tap(add)
        // Adding again at the same slots doubles each ticket: a size of 4, and 2 of the first
        // ticket.
        assertTrue(waitFor { PPSSDK.cartManager.getCartSizeCached() == 4 && a.findViewById<CartButton>(R.id.cart_button).count == 4 })
        assertEquals(2, PPSSDK.cartManager.quantityFor("1011", PPSSDK.cartManager.getTimeSlotsFor("1011").single().timeSlotId))
        // back from the cart, the combo's own badge shows the count of the cart
        tap(frags(a.supportFragmentManager).filterIsInstance<ComboDetailFragment>().single().requireView().findViewById(R.id.cart_button))
        // The combo's own cart button opens the cart.
        assertTrue(waitFor { frags(a.supportFragmentManager).any { it is CartFragment } })
        a.onBackPressed()
        // After going back, the combo view's badge must show the cart count of 4.
        assertTrue(waitFor { frags(a.supportFragmentManager).filterIsInstance<ComboDetailFragment>().singleOrNull()?.view?.findViewById<CartButton>(R.id.cart_button)?.count == 4 })
    }
}
