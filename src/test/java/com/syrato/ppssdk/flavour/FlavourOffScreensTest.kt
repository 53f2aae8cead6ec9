/*
 * Checks that this build's fixed feature flags turn off the terminal, QR scanner and printer while
 * keeping log-in, and that each staff and QR screen can still build its view. The four flags are
 * compared as one list, so a single failure shows all four values. The fragments are never
 * attached. Each one's onCreateView is called directly with the inflater of a Robolectric
 * AppCompatActivity.
 */
package com.syrato.ppssdk.flavour

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.presentation.payments.staff.holderInfo.HolderInfoFragment
import com.syrato.ppssdk.presentation.payments.staff.landing.StaffPaymentLandingFragment
import com.syrato.ppssdk.presentation.payments.staff.summary.SummaryFragment
import com.syrato.ppssdk.presentation.payments.staff.terminal.SelectTerminalFragment
import com.syrato.ppssdk.presentation.qr_scanner.QrScannerFragment
import com.syrato.ppssdk.presentation.staff_donnation.StaffDonationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Staff payment, QR scanner and printing are switched off by the fixed flavour; their screens still inflate. */
@RunWith(RobolectricTestRunner::class)
class FlavourOffScreensTest {

    @Test
    fun `flavour keeps staff screens off and their layouts inflate with the app theme`() {
        assertEquals(listOf(false, false, false, true),
            listOf(PPSSDK.usesTerminal, PPSSDK.usesQrScanner, PPSSDK.usesPrinter, PPSSDK.allowsLogIn))

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set on the activity before setup runs, so layouts that use theme attributes
        // resolve when they are inflated.
        val activity = controller.get().apply { setTheme(R.style.PPSSDKTheme) }
        controller.setup()
        val inflater = LayoutInflater.from(activity)
        val screens: List<Fragment> = listOf(StaffPaymentLandingFragment(), HolderInfoFragment(), SelectTerminalFragment(),
            SummaryFragment(), StaffDonationFragment(), QrScannerFragment())
        for (screen in screens) {
            // The class name is the assertion message, so a null view names the screen that
            // failed. A bare FrameLayout serves only as the parent passed to inflation.
            assertNotNull(screen.javaClass.simpleName, screen.onCreateView(inflater, FrameLayout(activity), null))
        }
    }
}
