package com.syrato.ppssdk.login

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputLayout
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.TestShop
import com.syrato.ppssdk.models.login.LoginResponse
import com.syrato.ppssdk.presentation.PPSMainActivity
import com.syrato.ppssdk.presentation.login.ForgotPasswordFragment
import com.syrato.ppssdk.presentation.login.LoginRootFragment
import com.syrato.ppssdk.presentation.login.SignInFragment
import com.syrato.ppssdk.presentation.login.SignUpFragment
import com.syrato.ppssdk.views.tabLayout.MainTabLayout
import java.nio.file.Files
import java.nio.file.Paths
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** Sign in, sign up, forgot password (from sign-in and from the profile tab), log out, 403, Facebook button. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @After
    fun restore() {
        // Uses the same TestShop.server instance that the other tests start from, so a test that
        // changed the property leaves no trace.
        System.setProperty("ppssdk.server", TestShop.server.baseUrl())
    }

    @Test
    fun signInChecksItsFieldsSignsInAndTheProfileTabOffersForgotPasswordAndLogOut() {
        val a = TestShop.start()
        val signIn = shown<SignInFragment>(a).requireView()
        val email = signIn.findViewById<TextInputLayout>(R.id.e_mail_til)
        val password = signIn.findViewById<TextInputLayout>(R.id.password_til)
        signIn.findViewById<View>(R.id.sign_in_btn).performClick()
        // A click with both fields empty sets both field errors at once, so one click checks both
        // messages.
        assertEquals(a.getString(R.string.pps_sdk_enter_email_error), email.error)
        assertEquals(a.getString(R.string.pps_sdk_enter_password_error), password.error)
        // An address with no domain suffix gets the wrong-email error instead of the enter-email
        // error.
        email.editText!!.setText("ann@example")
        signIn.findViewById<View>(R.id.sign_in_btn).performClick()
        assertEquals(a.getString(R.string.pps_sdk_wrong_email_error), email.error)

        email.editText!!.setText("ann@example.com")
        // A known address with the wrong password does reach the server. Its refusal comes back as
        // text inside a dialog, which dialogTexts reads, and not as a field error.
        password.editText!!.setText("not-her-password")
        signIn.findViewById<View>(R.id.sign_in_btn).performClick()
        assertTrue(TestShop.waitFor { dialogTexts(a).any { it.contains("Unable to log in") } })
        TestShop.dismissSnackbar()
        assertFalse(PPSSDK.userManager.isLoggedIn())

        password.editText!!.setText("harbor-2025")
        signIn.findViewById<View>(R.id.sign_in_btn).performClick()
        // A successful sign-in removes the whole login root, so waiting for it to vanish is how
        // the test knows the sign-in finished.
        assertTrue(TestShop.waitFor { frag<LoginRootFragment>(a) == null })
        assertTrue(PPSSDK.userManager.isLoggedIn())
        val tabs = a.findViewById<MainTabLayout>(R.id.tabs)
        // Tab index 4 stays hidden for a guest, so its visibility here shows that the state change
        // reached the tabs.
        assertEquals(View.VISIBLE, tabs.getTabAt(4)!!.view.visibility) // Orders shows once signed in

        // Index 5 is the last tab. Once it loads, its list shows the signed-in account's address.
        tabs.getTabAt(5)!!.select()
        assertTrue(TestShop.waitForText(a, "ann@example.com"))
        a.findViewById<View>(R.id.main_list).findViewById<View>(R.id.forgot_password_btn).performClick()
        // Forgot password opened from the profile list fills in the signed-in address.
        val forgot = shown<ForgotPasswordFragment>(a).requireView()
        assertEquals("ann@example.com", forgot.findViewById<TextInputLayout>(R.id.e_mail_til).editText!!.text.toString())
        forgot.findViewById<View>(R.id.go_back_btn).performClick()
        // Going back removes the login root again and leaves the user signed in, which the logout
        // step below needs.
        assertTrue(TestShop.waitFor { frag<LoginRootFragment>(a) == null })

        // Logging out hides tab 4 again and moves the selection back to index 0.
        a.findViewById<View>(R.id.logout_button).performClick()
        TestShop.idle()
        assertFalse(PPSSDK.userManager.isLoggedIn())
        assertEquals(View.GONE, tabs.getTabAt(4)!!.view.visibility)
        assertEquals(0, tabs.selectedTabPosition)
    }

    @Test
    fun signUpChecksItsFieldsAndSignsTheNewUserIn() {
        val a = TestShop.start()
        shown<SignInFragment>(a).requireView().findViewById<View>(R.id.sign_up_btn).performClick()
        val signUp = shown<SignUpFragment>(a).requireView()
        signUp.findViewById<View>(R.id.sign_up_btn).performClick()
        assertEquals(a.getString(R.string.pps_sdk_enter_first_name_error), signUp.findViewById<TextInputLayout>(R.id.f_name_til).error)
        assertEquals(a.getString(R.string.pps_sdk_enter_email_error), signUp.findViewById<TextInputLayout>(R.id.e_mail_til).error)

        // nanoTime makes the address different on every run, so the server never sees an existing
        // account.
        val email = "new${System.nanoTime()}@example.com"
        signUp.findViewById<TextInputLayout>(R.id.f_name_til).editText!!.setText("Cy")
        signUp.findViewById<TextInputLayout>(R.id.l_name_til).editText!!.setText("Ng")
        signUp.findViewById<TextInputLayout>(R.id.e_mail_til).editText!!.setText(email)
        signUp.findViewById<TextInputLayout>(R.id.password_til).editText!!.setText("long-enough-1")
        signUp.findViewById<View>(R.id.sign_up_btn).performClick()
        assertTrue(TestShop.waitFor { frag<LoginRootFragment>(a) == null })
        assertTrue(PPSSDK.userManager.isLoggedIn())
        // The stored username is the email address used to sign up.
        assertEquals(email, PPSSDK.userManager.getUsername())
    }

    @Test
    fun forgotPasswordTakesTheTypedEmailReportsUnknownOnesAndReturnsAfterTheReset() {
        val a = TestShop.start()
        val signIn = shown<SignInFragment>(a).requireView()
        // Text typed into the sign-in email field is carried over to the forgot-password screen.
        signIn.findViewById<TextInputLayout>(R.id.e_mail_til).editText!!.setText("nobody@example.com")
        signIn.findViewById<View>(R.id.forgot_password_btn).performClick()
        val forgot = shown<ForgotPasswordFragment>(a).requireView()
        val email = forgot.findViewById<TextInputLayout>(R.id.e_mail_til)
        assertEquals("nobody@example.com", email.editText!!.text.toString())

        forgot.findViewById<View>(R.id.reset_password_btn).performClick()
        // An unknown address is reported in a toast, and the forgot-password screen stays open so
        // the user can retry.
        assertTrue(TestShop.waitFor { ShadowToast.getTextOfLatestToast()?.contains("No account") == true })
        assertTrue(frag<ForgotPasswordFragment>(a) != null)

        email.editText!!.setText("ann@example.com")
        forgot.findViewById<View>(R.id.reset_password_btn).performClick()
        assertTrue(TestShop.waitFor { ShadowToast.getTextOfLatestToast()?.contains("reset instructions") == true })
        // A reset for a known address shows a toast and returns to sign-in, whose view must exist
        // again.
        assertTrue(TestShop.waitFor { frag<ForgotPasswordFragment>(a) == null && frag<SignInFragment>(a)?.view != null })
    }

    @Test
    fun aForbiddenAnswerClearsTheSessionAndShowsLogIn() {
        TestShop.initialize()
        // This stored session has a token the server refuses. The activity's first requests must
        // clear the session and bring up sign-in.
        PPSSDK.userManager.storeSession(LoginResponse("no-longer-valid", "ann@example.com"))
        val a = Robolectric.buildActivity(PPSMainActivity::class.java).setup().get()
        assertTrue(TestShop.waitFor { frag<SignInFragment>(a)?.view != null })
        assertFalse(PPSSDK.userManager.isLoggedIn())
        // Apart from the login root, no DialogFragment, such as an error dialog, may remain added.
        assertTrue(all(a.supportFragmentManager).none { it is DialogFragment && it !is LoginRootFragment && it.isAdded })
    }

    @Test
    fun facebookButtonShowsOnlyWhenTheConfigMapsIt() {
        val a = TestShop.start()
        // The seed config has no Facebook mapping, so the button stays gone.
        assertEquals(View.GONE, shown<SignInFragment>(a).requireView().findViewById<View>(R.id.facebook_btn).visibility)

        // facebookServer() is evaluated before the property is set, and the activity started next
        // loads the edited config.
        System.setProperty("ppssdk.server", facebookServer().baseUrl())
        val b = TestShop.start()
        assertEquals(View.VISIBLE, shown<SignInFragment>(b).requireView().findViewById<View>(R.id.facebook_btn).visibility)
    }

    // ---- helpers

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /**
     * Returns the last added match in tree order, because the same fragment class can occur more
     * than once while transactions settle.
     */
    private inline fun <reified T : Fragment> frag(a: PPSMainActivity): T? =
        all(a.supportFragmentManager).filterIsInstance<T>().lastOrNull { it.isAdded }

    private inline fun <reified T : Fragment> shown(a: PPSMainActivity): T {
        // The test waits for the view and not just the fragment, so callers can call requireView
        // and findViewById on the result right away.
        assertTrue(TestShop.waitFor { frag<T>(a)?.view != null })
        return frag<T>(a)!!
    }

    /**
     * Collects the shown texts of every DialogFragment window. mapNotNull skips dialog fragments
     * whose dialog has not been created yet.
     */
    private fun dialogTexts(a: PPSMainActivity): List<String> =
        all(a.supportFragmentManager).filterIsInstance<DialogFragment>().mapNotNull { it.dialog }.flatMap { texts(it.window!!.decorView) }

    /**
     * Walks the tree depth first. Views that are not shown, including those under a hidden parent,
     * add nothing.
     */
    private fun texts(v: View): List<String> = (if (v is TextView && v.isShown) listOf(v.text.toString()) else listOf()) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: listOf())

    /** The seed data with the config mapping authorization_facebook. */
    private fun facebookServer(): StandInServer {
        // Reads TestShop.server before ppssdk.server is changed, and restore later points the
        // property back at this same server's URL.
        TestShop.server
        val data = JSONObject(String(Files.readAllBytes(Paths.get("../../stubs/server/data.json"))))
        // Only the authorization_facebook entry is added to the URL mapping. The rest of the seed
        // data stays as it is.
        data.getJSONObject("config").getJSONObject("pps_url_mapping").put("authorization_facebook", "https://accounts-api.example/api/v2/pps/login/facebook/")
        val file = Files.createTempFile("standin-fb", ".json")
        Files.write(file, data.toString().toByteArray())
        // Serves the edited copy from a temp file, so the shared seed file is never changed.
        return StandInServer.start(0, file)
    }
}
