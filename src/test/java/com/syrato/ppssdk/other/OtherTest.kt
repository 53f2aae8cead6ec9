/*
 * Robolectric tests drive PPSMainActivity through the location dialog, the error dialog and the
 * feedback screen, using the seeded shop and wait helpers from TestShop. Most tests start from
 * startHome, which dismisses sign-in. Each test then clicks real views and polls with
 * TestShop.waitFor until the fragment tree or the view texts reach the expected state. The private
 * helpers walk every fragment manager recursively, so fragments nested inside dialogs are found;
 * frag picks the newest added match, and shown waits until that match has a view. The chosen
 * location is read back through PPSSDK.selectedLocationId, PPSSDK.selectedLocation and
 * LocationPreferences, which outlive the dialog that changes them.
 */
package com.syrato.ppssdk.other

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.TestShop
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.presentation.PPSMainActivity
import com.syrato.ppssdk.presentation.error.ErrorDialog
import com.syrato.ppssdk.presentation.feedback.FeedbackFragment
import com.syrato.ppssdk.presentation.locations.LocationRootDialogFragment
import com.syrato.ppssdk.presentation.locations.details.LocationDetailsFragment
import com.syrato.ppssdk.presentation.locations.list.LocationListFragment
import com.syrato.ppssdk.presentation.login.LoginRootFragment
import com.syrato.ppssdk.presentation.login.SignInFragment
import com.syrato.ppssdk.presentation.main_screen.MainScreenFragment
import com.syrato.ppssdk.utils.LocationPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Location dialog, error dialog, feedback. */
@RunWith(RobolectricTestRunner::class)
class OtherTest {

    @Test
    fun locationDialogShowsThePlaceOpensItsLinksAndSavesAnotherPlace() {
        // startHome returns an activity past sign-in, with the home screen's product text already
        // visible.
        val a = startHome()
        a.findViewById<View>(R.id.location_button).performClick()
        val details = shown<LocationDetailsFragment>(a).requireView()
        // Details load asynchronously, so the name is polled rather than read once; "Harbor Park"
        // is the location with id "1", as the next test shows.
        assertTrue(TestShop.waitFor { details.findViewById<TextView>(R.id.locationName).text.toString() == "Harbor Park" })
        assertTrue(texts(details).containsAll(listOf("https://harbor-park.example", "hello@harbor-park.example")))

        // Each contact button is checked by the action and data URI of the intent it starts; a
        // click that starts nothing yields (null, null) and fails the comparison.
        assertEquals(Intent.ACTION_VIEW to "https://harbor-park.example", opened(a, details.findViewById(R.id.website)))
        assertEquals(Intent.ACTION_SENDTO to "mailto:hello@harbor-park.example", opened(a, details.findViewById(R.id.mail)))
        assertEquals(Intent.ACTION_DIAL to "tel:+1-619-555-0100", opened(a, details.findViewById(R.id.phoneButton)))
        // Directions go to a navigation URI built from the place's coordinates, not to its
        // website.
        assertEquals(Intent.ACTION_VIEW to "google.navigation:q=32.7157,-117.17", opened(a, details.findViewById(R.id.directionButton)))

        details.findViewById<View>(R.id.changeLocationButton).performClick()
        val list = shown<LocationListFragment>(a).requireView()
        // The seeded data has three locations; waiting for the adapter count keeps the click below
        // from running before the rows are bound.
        assertTrue(TestShop.waitFor { list.findViewById<RecyclerView>(R.id.recycler).adapter?.itemCount == 3 })
        // The label itself has no click listener, so click climbs to the row that handles the tap.
        click(textView(list, "Bayfront Market")!!)
        list.findViewById<View>(R.id.saveButton).performClick()
        // The details fragment is looked up again instead of reusing the earlier view, and the
        // safe calls keep the poll from throwing while no details view exists yet.
        assertTrue(TestShop.waitFor { frag<LocationDetailsFragment>(a)?.view?.findViewById<TextView>(R.id.locationName)?.text.toString() == "Bayfront Market" })
        // Saving persists the chosen id; Bayfront Market is id "3".
        assertEquals("3", LocationPreferences.loadSavedLocation(a))

        // Back from details closes the whole root dialog, after which the home button's label
        // shows the saved place.
        frag<LocationDetailsFragment>(a)!!.requireView().findViewById<View>(R.id.back_button).performClick()
        assertTrue(TestShop.waitFor { frag<LocationRootDialogFragment>(a) == null })
        assertEquals("Bayfront Market", a.findViewById<TextView>(R.id.location_button).text.toString())
    }

    @Test
    fun goingBackFromTheLocationListKeepsThePlace() {
        val a = startHome()
        a.findViewById<View>(R.id.location_button).performClick()
        shown<LocationDetailsFragment>(a).requireView().findViewById<View>(R.id.changeLocationButton).performClick()
        val list = shown<LocationListFragment>(a).requireView()
        assertTrue(TestShop.waitFor { textView(list, "Mesa Museum") != null })
        click(textView(list, "Mesa Museum")!!)
        // Tapping a row changes PPSSDK.selectedLocationId at once, before anything is saved.
        assertEquals("2", PPSSDK.selectedLocationId)
        // Leaving the list without saving restores id "1" and its name, and writes nothing to
        // preferences, so the stored value stays empty.
        list.findViewById<View>(R.id.goBackButton).performClick()
        assertTrue(TestShop.waitFor { frag<LocationListFragment>(a) == null })
        assertEquals("1", PPSSDK.selectedLocationId)
        assertEquals("Harbor Park", PPSSDK.selectedLocation?.name)
        assertEquals("", LocationPreferences.loadSavedLocation(a))
    }

    @Test
    fun locationDialogOpensOnTheAskedScreenAndComesBackAfterRecreation() {
        // The activity is built directly instead of through startHome, and idle(1500) gives
        // start-up work time before the home fragment is read.
        TestShop.initialize()
        val c = Robolectric.buildActivity(PPSMainActivity::class.java).setup()
        TestShop.idle(1500)
        val home = frag<MainScreenFragment>(c.get())!!
        // The "initScreen" argument picks the first screen: DETAILS here and LIST below.
        LocationRootDialogFragment {}.apply { arguments = bundleOf("initScreen" to LocationRootDialogFragment.DETAILS) }.show(home)
        assertTrue(TestShop.waitFor { shown<LocationDetailsFragment>(c.get()).view?.findViewById<TextView>(R.id.locationName)?.text == "Harbor Park" })
        // The first dialog is dismissed and the queue drained before the second show, so frag
        // cannot return the old dialog.
        frag<LocationRootDialogFragment>(c.get())!!.dismiss()
        TestShop.idle()
        LocationRootDialogFragment {}.apply { arguments = bundleOf("initScreen" to LocationRootDialogFragment.LIST) }.show(home)
        shown<LocationListFragment>(c.get())
        // recreate destroys and rebuilds the activity; the fragment manager must restore the list,
        // and the list must reload its three rows.
        c.recreate()
        assertTrue(TestShop.waitFor { frag<LocationListFragment>(c.get())?.view?.findViewById<RecyclerView>(R.id.recycler)?.adapter?.itemCount == 3 })
    }

    @Test
    fun errorDialogShowsTheMessageUntilOkAndBlankMessagesShowNothing() {
        val a = startHome()
        val home = frag<MainScreenFragment>(a)!!
        // A message of only spaces must show no dialog at all.
        home.displayMessage("  ")
        TestShop.idle()
        assertNull(frag<ErrorDialog>(a))

        home.displayMessage("The bay is closed today")
        val dialog = shown<ErrorDialog>(a).requireView()
        // The title is fixed, and only the message text comes from the caller.
        assertEquals("Something went wrong", dialog.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("The bay is closed today", dialog.findViewById<TextView>(R.id.error_message).text.toString())
        // the system re-creates the dialog from the saved state, text and all
        val saved = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, it) }
        // A second activity is built from the saved bundle, and the restored ErrorDialog must
        // carry the same message; b is a separate instance from a.
        val b = Robolectric.buildActivity(PPSMainActivity::class.java).setup(saved).get()
        val again = shown<ErrorDialog>(b).requireView()
        assertEquals("The bay is closed today", again.findViewById<TextView>(R.id.error_message).text.toString())
        // OK closes the restored dialog, and the wait confirms it left b's fragment tree.
        again.findViewById<View>(R.id.ok_button).performClick()
        assertTrue(TestShop.waitFor { frag<ErrorDialog>(b) == null })
    }

    @Test
    fun feedbackNeedsATopicAndTextThenThanks() {
        val a = startHome()
        a.findViewById<View>(R.id.feedback_fab).performClick()
        val feedback = shown<FeedbackFragment>(a)
        val view = feedback.requireView()
        // With no text entered, sending shows an error dialog asking for feedback text.
        view.findViewById<View>(R.id.send_feedback_btn).performClick()
        assertTrue(TestShop.waitFor { frag<ErrorDialog>(a)?.view?.let { texts(it).contains("Please enter your feedback") } == true })
        frag<ErrorDialog>(a)!!.requireView().findViewById<View>(R.id.ok_button).performClick()
        assertTrue(TestShop.waitFor { frag<ErrorDialog>(a) == null })

        // validate is called directly with topic -1 and non-empty text; it returns false and posts
        // "Please select topic" to error.
        assertFalse(feedback.viewModel.validate(-1, "Great day out"))
        assertTrue(TestShop.waitFor { feedback.viewModel.error.value == "Please select topic" })
        // The wait's result is ignored, and the safe-call chain below dismisses the dialog only if
        // one appeared.
        TestShop.waitFor { frag<ErrorDialog>(a) != null }
        frag<ErrorDialog>(a)?.requireView()?.findViewById<View>(R.id.ok_button)?.performClick()

        // With text entered, sending closes the feedback screen, and a snackbar thanks the user.
        view.findViewById<AppCompatEditText>(R.id.feedback_et).setText("Great day out")
        view.findViewById<View>(R.id.send_feedback_btn).performClick()
        assertTrue(TestShop.waitFor { frag<FeedbackFragment>(a) == null })
        assertTrue(TestShop.waitForText(a, "Thank you for your feedback."))
        // Once the snackbar is dismissed, the home screen must still have its view.
        TestShop.dismissSnackbar()
        assertTrue(frag<MainScreenFragment>(a)?.view != null)
    }

    // ---- helpers

    private fun startHome(): PPSMainActivity {
        // TestShop.start opens on sign-in, and go_back_btn leaves it without logging in.
        val a = TestShop.start()
        shown<SignInFragment>(a).requireView().findViewById<View>(R.id.go_back_btn).performClick()
        assertTrue(TestShop.waitFor { frag<LoginRootFragment>(a) == null })
        assertTrue(TestShop.waitForText(a, "Harbor Park Day Pass"))
        return a
    }

    /**
     * Depth-first walk where each fragment comes before its children, so later entries are deeper
     * or newer.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /**
     * lastOrNull takes the newest added match; dialogs that are being removed are skipped so a
     * just-dismissed dialog does not count as present.
     */
    private inline fun <reified T : Fragment> frag(a: PPSMainActivity): T? =
        all(a.supportFragmentManager).filterIsInstance<T>().lastOrNull { it.isAdded && !(it is DialogFragment && it.isRemoving) }

    /**
     * Fails the test if the fragment never gets a view within TestShop.waitFor's limit.
     */
    private inline fun <reified T : Fragment> shown(a: PPSMainActivity): T {
        assertTrue(TestShop.waitFor { frag<T>(a)?.view != null })
        return frag<T>(a)!!
    }

    /**
     * Collects the texts of shown TextViews depth-first; button labels are included because Button
     * extends TextView.
     */
    private fun texts(v: View): List<String> = (if (v is TextView && v.isShown) listOf(v.text.toString()) else listOf()) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: listOf())

    /**
     * Returns the first shown TextView whose text equals the given text exactly, or null.
     */
    private fun textView(root: View, text: String): TextView? =
        allViews(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    private fun allViews(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: listOf())

    private fun click(v: View) {
        var c = v
        // Climbs parents until one has a click listener; if none does, the cast of the root's
        // non-View parent fails.
        while (!c.hasOnClickListeners()) c = c.parent as View
        c.performClick()
        // Gives the click's posted work 300 ms to run before the caller checks the result.
        TestShop.idle(300)
    }

    /** Clicks and returns the action and data of the activity the click started. */
    private fun opened(a: PPSMainActivity, v: View): Pair<String?, String?> {
        // The click must start the activity synchronously, because the shadow's queue is read
        // right after.
        v.performClick()
        val intent = shadowOf(a).nextStartedActivity
        // Both parts are null when no activity was started.
        return intent?.action to intent?.data?.toString()
    }
}
