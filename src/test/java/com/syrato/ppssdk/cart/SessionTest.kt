/*
 * Checks the cart badge, the countdown label and the expiry prompt against the cart's server
 * expiration. The activity's CartButton and CartTimerView follow cart broadcasts, and the activity
 * keeps a session-expire dialog whose showExpireDialog flag is re-armed when a new expiration
 * arrives. The tests move the main looper on by amounts worked out from the cart's expirationDate
 * through left(), and a receiver counts session_expired broadcasts. Order matters: the cart must
 * be loaded and its broadcasts handled before the clock moves, or the timer and the prompt are not
 * armed.
 */
package com.syrato.ppssdk.cart

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.TestShop
import com.syrato.ppssdk.TestShop.idle
import com.syrato.ppssdk.TestShop.waitFor
import com.syrato.ppssdk.models.cart.UpdateCart
import com.syrato.ppssdk.views.CartButton
import com.syrato.ppssdk.views.CartTimerView
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class SessionTest {

    private fun tree(v: View): List<View> = if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())
    /**
     * Climbs to the nearest clickable ancestor before clicking, then idles so the click's work
     * runs.
     */
    private fun tap(v: View?) { var x = v; while (x != null && !x.isClickable) x = x.parent as? View; x!!.performClick(); idle(300) }
    /** Moves the device clock (which the session timer counts) on, in one-second steps. */
    private fun advance(ms: Long) { var left = ms; while (left > 0) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 1000))); left -= 1000 } }

    /** Time to [expiration] (six fraction digits: microseconds, below the second) on the device clock. */
    private fun left(expiration: String) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(expiration)!!.time - System.currentTimeMillis()

    @Test
    fun badgeAndTimerFollowTheCartOnHome() {
        val a = TestShop.start()
        assertTrue(waitFor { tree(a.window.decorView).any { it is TextView && it.text == "Mesa Museum Entry" } })
        tap(tree(a.window.decorView).first { it is TextView && it.text == "Mesa Museum Entry" })
        assertTrue(waitFor { tree(a.window.decorView).any { it.id == R.id.btn_more } })
        tree(a.window.decorView).first { it.id == R.id.btn_more }.performClick()
        a.onBackPressed()      // back on home before the change goes out
        idle()
        val timer = a.findViewById<TextView>(R.id.cart_timer)
        // The change has not been sent yet, so the cart is empty and the timer shows nothing.
        assertEquals("", timer.text.toString())
        // 1100 ms releases the batched change to the server.
        advance(1100)
        assertTrue(waitFor { a.findViewById<CartButton>(R.id.cart_button).count == 1 })
        // Each poll moves the clock on a second, so the label ticks into the minutes:seconds form.
        assertTrue(waitFor { advance(1000); timer.text.matches(Regex("\\d+:\\d\\d left")) })
    }

    @Test
    fun timerShowsTheTimeLeftToTheSecondAndANewExpiryBringsItBackAfterItFaded() {
        val a = TestShop.start()
        PPSSDK.cartManager.updateMulti(listOf(UpdateCart(1, null, "1021")))
        assertTrue(waitFor { PPSSDK.cartManager.getCartSizeCached() == 1 && a.findViewById<CartButton>(R.id.cart_button).count == 1 })
        // The expiration string exactly as the cart holds it.
        val expiry = runBlocking { PPSSDK.cartManager.getOrLoadCart() }!!.expirationDate!!
        val timer = a.findViewById<CartTimerView>(R.id.cart_timer)
        // Setting the field and calling updateLabel drives the timer directly, without waiting for
        // a broadcast.
        timer.mExpireDate = expiry
        timer.updateLabel()
        idle(100)
        // A label of "14:58 left" becomes 14 * 60 + 58 = 898 seconds.
        val shown = Regex("(\\d+):(\\d\\d) left").find(timer.text)!!.groupValues.let { it[1].toInt() * 60 + it[2].toInt() }
        val left = (Instant.parse(expiry).toEpochMilli() - System.currentTimeMillis()) / 1000
        // One second of slack covers the label's rounding and the time between the two reads.
        assertTrue("$shown vs $left", abs(shown - left) <= 1)
        // the last 650 ms fade the label out; a cart with a fresh expiry shows it again
        while (System.currentTimeMillis() % 1000 < 500) Thread.sleep(5)
        // Instant.toString gives no fraction for a whole second, so a six-digit one is added to
        // match the cart's form. Because the loop above waits until past the half second, the
        // expiry is at most 500 ms away (at .700 it is 300 ms), which is inside the 650 ms fade.
        timer.mExpireDate = Instant.ofEpochSecond(System.currentTimeMillis() / 1000 + 1).toString().replace("Z", ".000000Z")
        timer.updateLabel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // Once the expiry has passed, the fade has finished at zero.
        assertEquals(0f, timer.alpha)
        timer.mExpireDate = expiry
        timer.updateLabel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // A future expiry brings the label back fully opaque.
        assertEquals(1f, timer.alpha)
    }

    @Test
    fun expiryPromptOnceYesRefreshesNoKeepsAndExpiryClearsTheCart() {
        val a = TestShop.start()
        val expired = mutableListOf<Intent>()
        // Records every session_expired broadcast, so the test can check both that none came early
        // and that exactly one came.
        RuntimeEnvironment.getApplication().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context?, i: Intent) { expired += i }
        }, IntentFilter("session_expired"))
        PPSSDK.cartManager.updateMulti(listOf(UpdateCart(1, null, "1021")))
        // the cart is in, and its broadcasts (the badge's comes last) have started the timer
        assertTrue(waitFor { PPSSDK.cartManager.getCartSizeCached() == 1 && a.findViewById<CartButton>(R.id.cart_button).count == 1 })
        // The first expiration, used to tell when the refresh has replaced it.
        val first = runBlocking { PPSSDK.cartManager.getOrLoadCart() }!!.expirationDate
        // The same dialog instance is checked through the whole test.
        val dialog = a.sessionExpireDialog
        // At 150 s before expiry the prompt must not be showing yet.
        advance(left(first) - 150_000L)
        assertFalse(dialog.isShowing)
        // At 90 s before expiry it must be showing, so it opens somewhere within that minute.
        advance(60_000L)
        assertTrue(dialog.isShowing)
        // the device clock ran minutes ahead but the server's only a moment: the refresh must come
        // a second later at least, as expiries are read to the second
        Thread.sleep(1000)
        // Yes refreshes the cart's expiration on the server.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // the new expiration is in the cart, and its broadcast has re-armed the prompt
        assertTrue(waitFor { runBlocking { PPSSDK.cartManager.getOrLoadCart() }!!.expirationDate != first && a.showExpireDialog })
        // the new expiration is about 15 minutes away again: the prompt waits, then shows once more
        assertTrue(left(runBlocking { PPSSDK.cartManager.getOrLoadCart() }!!.expirationDate) > 10 * 60_000L)
        // The same 150 s and 90 s window is checked against the new expiration.
        advance(left(runBlocking { PPSSDK.cartManager.getOrLoadCart() }!!.expirationDate) - 150_000L)
        assertFalse(dialog.isShowing)
        advance(60_000L)
        assertTrue(dialog.isShowing)
        // No keeps the current expiration.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        val kept = runBlocking { PPSSDK.cartManager.getOrLoadCart() }!!.expirationDate
        // The clock is now 60 s before expiry; the prompt must stay closed, since it shows only
        // once per expiration, and the expiration must be unchanged.
        advance(30_000L)
        assertFalse(dialog.isShowing)
        assertEquals(kept, runBlocking { PPSSDK.cartManager.getOrLoadCart() }!!.expirationDate)
        // No expiry broadcast may have come before the expiration passes.
        assertTrue(expired.isEmpty())
        // Three more minutes put the clock 120 s past expiry.
        advance(3 * 60_000L)
        assertTrue(waitFor { expired.size == 1 })
        // Expiry empties the cached cart.
        assertEquals(0, PPSSDK.cartManager.getCartSizeCached())
        // The badge no longer shows the single ticket.
        assertNotEquals(1, a.findViewById<CartButton>(R.id.cart_button).count)
    }
}
