/*
 * Exercises the product detail screen: the per-ticket stepper, the time-slot path for timed
 * tickets, server errors, and slot ids that do not depend on the device zone. Each screen test
 * opens a product from home with open(), finds a ticket's row with row() and sends changes through
 * the stepper, whose edits are batched and go out once the main looper is advanced by 1100 ms. The
 * failure path points the ppssdk.server system property at a local socket that accepts connections
 * but never answers, then restores it. Results are read both from the screen and from the cart
 * manager's cache.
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
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.TestShop
import com.syrato.ppssdk.TestShop.idle
import com.syrato.ppssdk.TestShop.waitFor
import com.syrato.ppssdk.models.time.PickerModel
import com.syrato.ppssdk.models.time.TimeSlot
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.presentation.cart.CartFragment
import com.syrato.ppssdk.presentation.error.ErrorDialog
import com.syrato.ppssdk.presentation.select_time.SelectTimeDialog
import com.syrato.ppssdk.views.CartButton
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class ProductDetailTest {

    /**
     * Lists a visible view and its visible descendants; a hidden view removes its whole subtree.
     */
    private fun tree(v: View): List<View> = if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())
    private fun frags(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + frags(it.childFragmentManager) }
    /**
     * Adds each DialogFragment's own window, since dialog views are not under the activity's decor
     * view.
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
     * Reads the message of every ErrorDialog that has a view.
     */
    private fun errors(a: FragmentActivity) = frags(a.supportFragmentManager).filterIsInstance<ErrorDialog>()
        .mapNotNull { it.view?.findViewById<TextView>(R.id.error_message)?.text?.toString() }

    /** The ticket row (a child of the detail list) whose name is [name]. */
    private fun row(a: FragmentActivity, name: String): View {
        // Starts from the visible name label and climbs until its parent is the ticket list.
        var v = shown(a).first { it.id == R.id.ticket_name && (it as TextView).text == name }
        while ((v.parent as View).id != R.id.pps_sdk_event_tickets_list) v = v.parent as View
        return v
    }

    /**
     * Waits for the product on home, then for the ticket rows on the detail screen.
     */
    private fun open(name: String): FragmentActivity {
        val a = TestShop.start()
        assertTrue(waitFor { shown(a).any { it is TextView && it.text == name } })
        tap(shown(a).first { it is TextView && it.text == name })
        assertTrue(waitFor { shown(a).any { it.id == R.id.ticket_name } })
        return a
    }

    /**
     * The dialog must have hidden its progress before pay_button confirms the offered slot;
     * advance(1000) lets the dismissal run.
     */
    private fun pickSlot(a: FragmentActivity) {
        assertTrue(waitFor { frags(a.supportFragmentManager).any { it is SelectTimeDialog && it.view?.findViewById<View>(R.id.progress)?.visibility == View.GONE } })
        frags(a.supportFragmentManager).filterIsInstance<SelectTimeDialog>().first().requireView().findViewById<View>(R.id.pay_button).performClick()
        advance(1000)
        assertTrue(waitFor { frags(a.supportFragmentManager).none { it is SelectTimeDialog } })
    }

    @Test
    fun stepperChangesTheCartLockedUntilTheServerAnswersAndCartButtonOpensCart() {
        val a = open("Mesa Museum Entry")
        val general = row(a, "General")
        assertEquals("\$18", general.findViewById<TextView>(R.id.ticket_price).text.toString())
        assertEquals("\$10", row(a, "Student").findViewById<TextView>(R.id.ticket_price).text.toString())
        val progress = general.findViewById<View>(R.id.btn_progress)
        general.findViewById<View>(R.id.btn_more).performClick()
        general.findViewById<View>(R.id.btn_more).performClick()
        // The stepper counts up on screen before anything is sent.
        assertEquals("2", general.findViewById<TextView>(R.id.btn_quantity).text.toString())
        advance(1100) // the batched change goes out now
        // After the batch goes out, the cart count and the badge both read 2.
        assertTrue(waitFor { PPSSDK.cartManager.quantityFor("1021", null) == 2 && a.findViewById<CartButton>(R.id.cart_button).count == 2 })
        // a server that has not answered yet: the stepper stays locked; when the call fails it unlocks, the error shows
        val held = ServerSocket(0)
        val open = java.util.Collections.synchronizedList(mutableListOf<Socket>())
        // accept() throws once held is closed, and runCatching swallows that to end the loop.
        thread { runCatching { while (true) open += held.accept() } }
        // Points the SDK at the silent socket for the next change.
        System.setProperty("ppssdk.server", "http://127.0.0.1:${held.localPort}")
        general.findViewById<View>(R.id.btn_more).performClick()
        advance(1100)
        try {
            // The stepper's progress shows while the call is pending, and a connection has reached
            // the socket.
            assertTrue(waitFor { progress.visibility == View.VISIBLE && open.isNotEmpty() })
        } finally {
            // Restored in finally, so the test server is used again even if the check fails.
            System.setProperty("ppssdk.server", TestShop.server.baseUrl())
            // Iterating a synchronizedList must hold its lock. Closing the accepted sockets is
            // what makes the pending call fail.
            held.close(); synchronized(open) { open.forEach { it.close() } }
        }
        // The failure can take a while to surface, so this wait allows 20 s.
        assertTrue(waitFor(20000) { errors(a).isNotEmpty() })
        // The row is looked up again because it may have been rebound. It must be unlocked and
        // back at 2.
        assertTrue(waitFor { advance(50); row(a, "General").let { it.findViewById<View>(R.id.btn_progress).visibility != View.VISIBLE && it.findViewById<TextView>(R.id.btn_quantity).text == "2" } })
        tap(a.findViewById(R.id.cart_button))
        // The cart lists the product.
        assertTrue(waitFor { frags(a.supportFragmentManager).any { it is CartFragment } && shown(a).any { it is TextView && it.text == "Mesa Museum Entry" } })
    }

    @Test
    fun chosenTimeSlotGoesWithTheCountAndServerErrorShows() {
        val a = open("Harbor Park Day Pass")
        val adult = row(a, "Adult")
        // The stepper stays hidden until a slot is picked.
        assertFalse(adult.findViewById<View>(R.id.quantity_button).isShown)
        tap(adult.findViewById(R.id.select_button))
        pickSlot(a)
        val slots = row(a, "Adult").findViewById<RecyclerView>(R.id.recycler)
        // One slot row appears under the ticket.
        assertTrue(waitFor { slots.childCount == 1 })
        val slotRow = slots.getChildAt(0)
        assertTrue(slotRow.findViewById<TextView>(R.id.ticket_date).text.isNotBlank())
        slotRow.findViewById<View>(R.id.btn_more).performClick()
        advance(1100)
        assertTrue(waitFor { PPSSDK.cartManager.getTimeSlotsFor("1011").size == 1 })
        // The slot id is read back from the cart cache.
        val chosen = PPSSDK.cartManager.getTimeSlotsFor("1011")[0].timeSlotId
        assertTrue(chosen.startsWith("101-"))
        assertEquals(1, PPSSDK.cartManager.quantityFor("1011", chosen))
        // more than the slot holds: the server refuses, its message shows and the count returns
        repeat(45) { slotRow.findViewById<View>(R.id.btn_more).performClick() }
        // The 45 extra clicks ask for 46 in that slot, which the server refuses.
        advance(1100)
        // The server's message states how many are left.
        assertTrue(waitFor { errors(a).any { it.matches(Regex("Only \\d+ left of Harbor Park Day Pass\\.")) } })
        // The row's count returns to 1.
        assertTrue(waitFor { advance(50); row(a, "Adult").findViewById<RecyclerView>(R.id.recycler).getChildAt(0)?.findViewById<TextView>(R.id.btn_quantity)?.text == "1" })
        // The cached count also stays at 1.
        assertEquals(1, PPSSDK.cartManager.quantityFor("1011", chosen))
    }

    @Test
    fun slotsAndTheirDaysDoNotDependOnTheDeviceZone() {
        // Only the SDK set-up is needed, since no screen is opened.
        TestShop.initialize()
        val zone = TimeZone.getDefault()
        fun ids() = runBlocking { PPSRepository().loadAvailableTime("1011") }.map { it.id }
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
            // The ids loaded under UTC are the reference for the shifted zones.
            val utc = ids()
            // a zone whose day is not the UTC day now: UTC+14 from 10:00 UTC, UTC-12 before noon
            val hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
            // Etc/GMT-14 is UTC+14 and Etc/GMT+12 is UTC-12, because the POSIX sign is reversed.
            // At 15:00 UTC it is 05:00 the next day at UTC+14; at 03:00 UTC it is 15:00 the
            // previous day at UTC-12.
            TimeZone.setDefault(TimeZone.getTimeZone(if (hour >= 10) "Etc/GMT-14" else "Etc/GMT+12"))
            // The same slot ids must come back in the shifted zone.
            assertEquals(utc, ids())
            // Etc/GMT+5 is five hours behind UTC, so a date-only string read as UTC midnight would
            // show the previous day there.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+5"))
            // The picker name keeps the day it was given.
            assertEquals("10 Mar, 2025", PickerModel("d", "2025-03-10", null).name)
            // a start that does not parse shows no "null"
            assertFalse("null" in TimeSlot("s", "2025-03-10", "09:00:00", "12:00:00", "2025-03-10", "2025-03-10", 40, 3).name)
        } finally {
            // Restores the zone saved before the test.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun twoSlotsOfOneTicketChangedWithinTheWaitBothReachTheCart() {
        TestShop.initialize()
        // Uses the last two slots of the same ticket.
        val slots = runBlocking { PPSRepository().loadAvailableTime("1011") }.map { it.id }.takeLast(2)
        // Both changes are queued before the batch is sent.
        slots.forEach { PPSSDK.cartManager.updateItem("1011", 1, it) }
        advance(1100)
        // Both slot ids must reach the server cart, so the batch keeps one change per slot and not
        // only the last one.
        assertTrue(waitFor { runBlocking { PPSRepository().loadCurrentCart() }.selectedProducts.map { it.selectedTimeId }.containsAll(slots) })
    }
}
