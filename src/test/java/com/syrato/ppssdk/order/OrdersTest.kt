/*
 * Checks the orders tab, order details, the ticket pager, the QR dialog and order-date formatting
 * by driving the SDK's main activity under Robolectric against the test shop server. Each test
 * first pays for a fresh cart through PPSRepository, so the order already exists on the server
 * when the screens load it. The helpers find the current navigation destination, select the orders
 * tab by its category type, and collect the visible texts of a view tree. The tests then poll with
 * TestShop.waitFor, or idle the main looper, until views or view-model data appear, and assert on
 * the collected texts.
 */
package com.syrato.ppssdk.order

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.syrato.ppssdk.R
import com.syrato.ppssdk.TestShop
import com.syrato.ppssdk.models.login.LoginResponse
import com.syrato.ppssdk.models.main.Category
import com.syrato.ppssdk.models.main.CategoryType
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.presentation.order.detail.OrderDetailsFragment
import com.syrato.ppssdk.presentation.PPSMainActivity
import com.syrato.ppssdk.presentation.order.ticket.TicketDetailRootDialogFragment
import com.syrato.ppssdk.presentation.order.ticket.item.TicketDetailFragment
import com.syrato.ppssdk.utils.user.UserManager
import com.syrato.ppssdk.views.DotsView
import com.syrato.ppssdk.views.tabLayout.MainTabLayout
import java.time.Duration
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Orders tab, order details, ticket pager and QR dialog, for the seeded user ann (orders accumulate). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class OrdersTest {

    @Before
    fun login() {
        // The session is stored before TestShop is initialized, and every repository call and
        // screen in the tests runs after both steps.
        UserManager(RuntimeEnvironment.getApplication())
            .storeSession(LoginResponse("ann0seed0key0000000000000000000000000001", "ann@example.com"))
        TestShop.initialize()
    }

    /**
     * Collects non-blank TextView texts depth-first in child order, appending to one shared list.
     * A view that is not VISIBLE ends the walk at that point, so a GONE group hides its whole
     * subtree. Callers join the result and search it for substrings, so "#" plus eight characters
     * also matches inside "Order Number: #...".
     */
    private fun texts(v: View?, out: MutableList<String> = mutableListOf()): List<String> {
        if (v == null || v.visibility != View.VISIBLE) return out
        if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    /** Pays the cart with ann's saved card 1001 through the SDK's repository; returns the order identifier. */
    private fun buy(vararg lines: Pair<String, Int>, donation: String? = null): String = runBlocking {
        val repo = PPSRepository()
        var cart = repo.loadCurrentCart()
        // The cart returned by the last update, or by setDonation below, supplies the identifier
        // and finalAmount that are paid, so earlier cart values are simply overwritten.
        lines.forEach { cart = repo.updateCart(it.first, it.second, null) }
        if (donation != null) cart = repo.setDonation(cart.identifier, donation)
        repo.confirmCCPayment(cart.identifier, cart.finalAmount, "1001").identifier
    }

    /**
     * Returns the current destination of the NavHostFragment. first throws if no NavHostFragment
     * is attached, and the result is null until navigation sets a primary fragment.
     */
    private fun screen(a: FragmentActivity): Fragment? =
        (a.supportFragmentManager.fragments.first { it is NavHostFragment } as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /**
     * Tabs carry a Category in their tag, and the tab whose type is ORDER is selected. The
     * returned list fills asynchronously, so callers must wait for its rows.
     */
    private fun ordersTab(a: FragmentActivity): RecyclerView {
        val tabs = a.findViewById<MainTabLayout>(R.id.tabs)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { (it.tag as Category).type == CategoryType.ORDER }.select()
        return a.findViewById(R.id.main_list)
    }

    /** Orders tab, then the row of [id]; returns the order details screen once its order is shown. */
    private fun openOrder(a: FragmentActivity, id: String): OrderDetailsFragment {
        val list = ordersTab(a)
        // Only attached children are searched, so the order has to be among the rows on screen.
        // The 15-second wait covers the asynchronous load.
        assertTrue(TestShop.waitFor(15000) { (0 until list.childCount).any { "#" + id.take(8) in texts(list.getChildAt(it)).joinToString() } })
        (0 until list.childCount).map { list.getChildAt(it) }.first { "#" + id.take(8) in texts(it).joinToString() }.performClick()
        // The details screen counts as ready only once its view model holds a detail value. The
        // extra half second of idling then lets the views bind that value.
        assertTrue(TestShop.waitFor(15000) { (screen(a) as? OrderDetailsFragment)?.viewModel?.detail?.value != null })
        TestShop.idle(500)
        return screen(a) as OrderDetailsFragment
    }

    @Test
    fun ordersTabShowsOrdersPageByPageAndOpensDetails() {
        // Keeps paying one-line orders until the first component of the page-1 result (page size
        // 25) is true. That state, plus the order bought next, is what the count of 26 below
        // relies on.
        while (!runBlocking { PPSRepository().loadOrders(1, 25).first }) buy("3021" to 1)
        // Placed last, this order is expected in the list's first row.
        val id = buy("3022" to 2)
        val a = TestShop.start()
        val list = ordersTab(a)
        assertTrue(TestShop.waitFor(15000) { list.adapter!!.itemCount == 26 })
        val first = texts(list.getChildAt(0))
        assertTrue(first.toString(), first.containsAll(listOf("Order Number: #" + id.take(8), "Finalized", "Qty 2")))
        assertTrue(first.toString(), first.any { it.startsWith("Total $") })
        // A page that fails to load is asked for again: the next scroll to the progress row loads
        // page 2 under page 1.
        System.setProperty("ppssdk.server", "http://127.0.0.1:1")
        try {
            list.smoothScrollToPosition(25)
            // The predicate is always false, so this runs for the full two seconds, idling the
            // main looper in 50 ms steps while the scroll and the failed request play out.
            TestShop.waitFor(2000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); false }
        } finally {
            System.setProperty("ppssdk.server", TestShop.server.baseUrl())
        }
        // Scrolling back to the top lets the next smooth scroll reach the progress row again,
        // which triggers the retry.
        list.scrollToPosition(0)
        TestShop.idle(500)
        // The expected first order of page 2 is read straight from the repository for comparison.
        val secondPage = runBlocking { PPSRepository().loadOrders(2, 25) }.second.first().identifier
        list.smoothScrollToPosition(25)
        // Each check idles the looper. A count above 26 means page 2 has been appended.
        assertTrue(TestShop.waitFor(20000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); list.adapter!!.itemCount > 26
        })
        // Position 25 is the first row after the 25 rows of page 1.
        assertTrue(texts(list.findViewHolderForAdapterPosition(25)?.itemView).joinToString().contains("#" + secondPage.take(8)))
        list.scrollToPosition(0)
        TestShop.idle(500)
        list.getChildAt(0).performClick()
        assertTrue(TestShop.waitForText(a, "Paid with: 4242 Visa", 15000))
        assertTrue(TestShop.texts(a).contains("Order Number: #" + id.take(8)))
    }

    @Test
    fun orderDetailsShowStatusPaymentTicketsAndDonation() {
        val id = buy("1021" to 2, "2011" to 1, donation = "5.00")
        val a = TestShop.start()
        val details = openOrder(a, id)
        val shown = texts(details.view)
        assertTrue(shown.toString(), shown.containsAll(listOf("Finalized", "Paid with: 4242 Visa", "Ordered by: Ann Lee",
            "Order Number: #" + id.take(8), "Tickets", "Mesa Museum Entry", "Harbor Park T-Shirt", "Donations", "User Donation", "$5")))
        // A line bought with quantity 2 is expected to appear as two ticket entries with the same
        // name.
        assertEquals(2, shown.count { it == "Mesa Museum Entry" })
        val icon = details.requireView().findViewById<ImageView>(R.id.status_image)
        // The shadow records which drawable resource the status icon was loaded from.
        assertEquals(R.drawable.pps_sdk_finalized, shadowOf(icon.drawable).createdFromResId)
        val refund = details.requireView().findViewById<TextView>(R.id.refund_button)
        // An order with no refund claim yet shows an enabled "Refunds" button.
        assertTrue(refund.isEnabled && refund.text == "Refunds")
    }

    @Test
    fun ticketPagerStartsAtTappedTicketAndQrOpensLarge() {
        val id = buy("1021" to 2, "2011" to 1)
        val a = TestShop.start()
        val details = openOrder(a, id)
        val content = details.requireView().findViewById<RecyclerView>(R.id.content)
        // Position 6 of the details content holds the button for the third ticket (2 + 1 tickets
        // bought). The counter below reads 3/3, and the pager index, which is zero-based, is 2.
        content.findViewHolderForAdapterPosition(6)!!.itemView.findViewById<View>(R.id.button_text).performClick()
        TestShop.idle(1500)
        val dialog = details.childFragmentManager.findFragmentByTag("TicketDetails_root") as DialogFragment
        val view = dialog.requireView()
        assertEquals("SCAN THIS TICKET(3/3)", view.findViewById<TextView>(R.id.counter).text.toString())
        assertEquals(3, view.findViewById<DotsView>(R.id.dots).count)
        assertEquals(2, view.findViewById<ViewPager2>(R.id.pager).currentItem)
        // Only the ViewPager2 page on screen is resumed, so this picks the current ticket page.
        val page = dialog.childFragmentManager.fragments.first { it.isResumed }
        assertEquals("Harbor Park T-Shirt", page.requireView().findViewById<TextView>(R.id.title).text.toString())
        page.requireView().findViewById<View>(R.id.qr_code).performClick()
        assertTrue(TestShop.waitFor {
            ((a.supportFragmentManager.findFragmentByTag("QRCode") as? DialogFragment)?.view
                ?.findViewById<ImageView>(R.id.image)?.drawable as? BitmapDrawable)?.bitmap != null
        })
        // While the QR dialog is open, the activity window's brightness is set to full (1f).
        assertEquals(1f, a.window.attributes.screenBrightness)
        (a.supportFragmentManager.findFragmentByTag("QRCode") as DialogFragment).requireView().findViewById<View>(R.id.image).performClick()
        assertTrue(TestShop.waitFor { a.supportFragmentManager.findFragmentByTag("QRCode") == null })
    }

    @Test
    fun ticketAndQrDialogsComeBackAfterRecreation() {
        val id = buy("1021" to 1, "2011" to 1)
        // A controller is built here instead of using TestShop.start so that the activity can be
        // recreated later.
        val c = Robolectric.buildActivity(PPSMainActivity::class.java).setup()
        TestShop.idle(1500)
        val details = openOrder(c.get(), id)
        details.requireView().findViewById<RecyclerView>(R.id.content).findViewHolderForAdapterPosition(4)!!.itemView
            .findViewById<View>(R.id.button_text).performClick()
        TestShop.idle(1500)
        val dialog = details.childFragmentManager.findFragmentByTag("TicketDetails_root") as DialogFragment
        val page = dialog.childFragmentManager.fragments.first { it.isResumed } as TicketDetailFragment
        page.requireView().findViewById<View>(R.id.qr_code).performClick()
        TestShop.idle()
        // The page's QR code is decoding while the views are re-created.
        val crashes = CopyOnWriteArrayList<Throwable>()
        // Exceptions from any thread during recreation are collected instead of ending the run.
        // The previous handler is put back before asserting.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        // Assigning the same value again makes the LiveData notify its observers once more, which
        // restarts the QR decoding just before recreation.
        page.viewModel.product.value = page.viewModel.product.value
        // The real-time sleep gives the background work time to start, so it is still running when
        // the views are rebuilt.
        Thread.sleep(300)
        c.recreate()
        val a = c.get()
        TestShop.idle()
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(listOf<Throwable>(), crashes.toList())
        // After recreation, both dialogs are expected to be restored: the ticket dialog under the
        // new current screen, and the QR dialog on the activity with its bitmap decoded.
        assertTrue(TestShop.waitFor { screen(a)?.childFragmentManager?.findFragmentByTag("TicketDetails_root")?.view != null })
        assertTrue(TestShop.waitFor {
            ((a.supportFragmentManager.findFragmentByTag("QRCode") as? DialogFragment)?.view
                ?.findViewById<ImageView>(R.id.image)?.drawable as? BitmapDrawable)?.bitmap != null
        })
    }

    @Test
    fun pagerCountsOnlyTicketsWithQrCode() {
        val id = buy("1021" to 1, "2011" to 1, "3021" to 1)
        val a = TestShop.start()
        val order = runBlocking { PPSRepository().loadOrderDetails(id) }
        val p = order.purchaseProducts
        // The first product has no QR code, so the second is the first of two pages.
        val noQrFirst = order.copy(purchaseProducts = arrayOf(p[0].copy(qrCode = null), p[1], p[2]))
        // The dialog gets an empty callback and is shown directly on the activity, bypassing the
        // details screen. Only its arguments choose the order and the starting product.
        val dialog = TicketDetailRootDialogFragment {}.apply {
            arguments = Bundle().apply { putParcelable("order", noQrFirst); putParcelable("product", p[1]) }
        }
        dialog.show(a.supportFragmentManager, "t")
        TestShop.idle(1500)
        // With the first product's QR code removed, only two of the three products count, and p[1]
        // is the first of them, which gives "1/2".
        assertEquals("SCAN THIS TICKET(1/2)", dialog.requireView().findViewById<TextView>(R.id.counter).text.toString())
        val page = dialog.childFragmentManager.fragments.first { it.isResumed }
        assertEquals(p[1].name, page.requireView().findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun orderDateIsWhenTheOrderWasPlaced() {
        val order = runBlocking { PPSRepository().loadOrderDetails(buy("1021" to 1)) }
        // A freshly placed order carries a creation time, so the dash placeholder is not shown.
        assertNotEquals("Order Date: -", order.getOrderDate())
        val zone = TimeZone.getDefault()
        try {
            // "Etc/GMT+5" is five hours behind UTC, because POSIX zone names invert the sign. So
            // 03:04 UTC becomes 22:04 on the previous day, shown as 10:04 PM, and the seconds and
            // microseconds are dropped.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+5"))
            assertEquals("Order Date: Jan 1, 2024 10:04 PM", order.copy(createdAt = "2024-01-02T03:04:05.123456Z").getOrderDate())
        } finally {
            // Restoring the default zone keeps later tests from running in the shifted zone.
            TimeZone.setDefault(zone)
        }
    }
}
