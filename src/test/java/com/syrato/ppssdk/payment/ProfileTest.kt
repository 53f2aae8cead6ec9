/*
 * Robolectric tests cover PPSMainActivity's profile tab for a logged-in user: saved cards, adding
 * a card through the save-card dialog, forgot password and log out. profile() starts the shop,
 * stores a session, selects the tab whose tag is a USER_PROFILE Category and waits until the
 * user's email is visible. The view helpers collect only visible views from the activity window
 * and every dialog window, and waits pump the main looper with advance(50). Server state is
 * checked afterwards with runBlocking calls through PPSRepository.
 */
package com.syrato.ppssdk.payment

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputEditText
import com.stripe.android.view.CardInputWidget
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.TestShop
import com.syrato.ppssdk.TestShop.idle
import com.syrato.ppssdk.TestShop.waitFor
import com.syrato.ppssdk.models.login.LoginResponse
import com.syrato.ppssdk.models.main.Category
import com.syrato.ppssdk.models.main.CategoryType
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.presentation.PPSMainActivity
import com.syrato.ppssdk.presentation.login.ForgotPasswordFragment
import com.syrato.ppssdk.presentation.save_card.SaveCardDialogFragment
import com.syrato.ppssdk.views.tabLayout.MainTabLayout
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The profile tab: user, saved cards, add card (save-card dialog), forgot password, log out (issue 9). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ProfileTest {

    /**
     * Stops at any view that is not VISIBLE, so hidden subtrees never reach the text or error
     * checks.
     */
    private fun tree(v: View): List<View> = if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())
    private fun frags(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + frags(it.childFragmentManager) }
    private fun shown(a: FragmentActivity) = (listOf(a.window.decorView) +
        frags(a.supportFragmentManager).mapNotNull { (it as? DialogFragment)?.dialog?.window?.decorView }).flatMap(::tree)
    private fun texts(a: FragmentActivity) = shown(a).filterIsInstance<TextView>().map { it.text.toString() }
    /**
     * Climbs to the nearest clickable ancestor, clicks it and idles 300 ms; x!! throws if there is
     * none.
     */
    private fun tap(v: View?) { var x = v; while (x != null && !x.isClickable) x = x.parent as? View; x!!.performClick(); idle(300) }
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun waitShown(a: FragmentActivity, t: String) = assertTrue(t, waitFor(20000) { advance(50); texts(a).any { it.contains(t) } })
    private fun errors(a: FragmentActivity) = shown(a).filter { it.id == R.id.error_message }.map { (it as TextView).text.toString() }

    private fun profile(): FragmentActivity {
        val a = TestShop.start()
        // Stores a session directly instead of signing in through the UI.
        PPSSDK.userManager.storeSession(LoginResponse("ann0seed0key0000000000000000000000000001", "ann@example.com"))
        val tabs = a.findViewById<MainTabLayout>(R.id.tabs)
        // Tabs are filled in asynchronously, so the count is awaited before searching.
        assertTrue(waitFor { tabs.tabCount > 0 })
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { (it.tag as? Category)?.type == CategoryType.USER_PROFILE }.select()
        waitShown(a, "ann@example.com")
        return a
    }

    @Test
    fun profileShowsTheUserAndSavedCardsAndAddCardEndsInStripesError() {
        val a = profile()
        // "4242" and "0341" are the last digits of the two saved cards in the seeded data.
        waitShown(a, "4242")
        assertTrue(texts(a).containsAll(listOf("Credit Cards", "0341")))
        tap(shown(a).first { it is TextView && it.text == "Add Credit Card" })
        // The save-card dialog is a fragment that is searched for in the whole tree, and it counts
        // only once its view exists.
        assertTrue(waitFor { frags(a.supportFragmentManager).any { it is SaveCardDialogFragment && it.view != null } })
        val d = frags(a.supportFragmentManager).first { it is SaveCardDialogFragment }.requireView()
        d.findViewById<CardInputWidget>(R.id.card_input).apply { setCardNumber("4242424242424242"); setExpiryDate(12, 2030); setCvcCode("123") }
        d.findViewById<TextInputEditText>(R.id.f_name_et).setText("Ann")
        d.findViewById<TextInputEditText>(R.id.l_name_et).setText("Lee")
        d.findViewById<TextInputEditText>(R.id.e_mail_et).setText("ann@example.com")
        tap(d.findViewById(R.id.pay_button))
        // Any non-blank error ends the wait; the next line then requires the error to come from
        // the Stripe API host.
        assertTrue(waitFor(30000) { advance(50); errors(a).any { it.isNotBlank() } })
        assertTrue(errors(a).any { it.contains("api.stripe.com") })
        // After the failure the pay button is enabled again, and the server still holds only two
        // cards.
        assertTrue(d.findViewById<View>(R.id.pay_button).isEnabled)
        assertEquals(2, runBlocking { PPSRepository().loadCreditCards() }.size)
    }

    @Test
    fun forgotPasswordOpensWithTheEmailAndLogOutEndsTheSession() {
        val a = profile()
        tap(shown(a).first { it.id == R.id.forgot_password_btn })
        assertTrue(waitFor { frags(a.supportFragmentManager).any { it is ForgotPasswordFragment && it.view != null } })
        val f = frags(a.supportFragmentManager).first { it is ForgotPasswordFragment }.requireView()
        // The forgot-password screen opens with the session's email already filled in.
        assertEquals("ann@example.com", f.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.e_mail_til).editText!!.text.toString())
        (frags(a.supportFragmentManager).first { it is com.syrato.ppssdk.presentation.login.LoginRootFragment } as DialogFragment).dismiss()
        idle(500)
        tap(a.findViewById(R.id.logout_button))
        assertFalse(PPSSDK.userManager.isLoggedIn())
        // Logging out clears the session and returns the tabs to the first position.
        assertEquals(0, a.findViewById<MainTabLayout>(R.id.tabs).selectedTabPosition)
    }

    @Test
    fun saveCardDialogComesBackAfterRecreation() {
        TestShop.initialize()
        val c = Robolectric.buildActivity(PPSMainActivity::class.java).setup()
        idle(1500)
        // The dialog is shown straight from the activity, with no session needed.
        SaveCardDialogFragment {}.show(c.get())
        idle()
        c.recreate()
        // The recreated dialog is found by its fragment tag and must have rebuilt the card input.
        assertTrue(waitFor { c.get().supportFragmentManager.findFragmentByTag("SaveCC_Dialog")?.view?.findViewById<View>(R.id.card_input) != null })
    }
}
