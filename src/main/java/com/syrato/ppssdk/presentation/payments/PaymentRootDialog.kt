/*
 * Hosts the payment flow in a dialog whose navigation host loads one of three graphs: staff
 * terminal, guest, or logged-in payment. Child screens reach it through the Fragment extension
 * helpers to show or hide the progress overlay, hide the keyboard, or close it. When its view is
 * created it logs the opening, stores the start time in the companion object, and plays the enter
 * animation after the first layout. Closing can log a cancellation with the last screen, and
 * onDismiss cancels the stripe connection.
 */
package com.syrato.ppssdk.presentation.payments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.BaseRootDialogFragment
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import kotlinx.coroutines.launch

// A default listener, so the system can re-create the dialog; a re-created one tells no caller.
internal class PaymentRootDialog(
    onDismissListener: () -> Unit = {}
) : BaseRootDialogFragment(onDismissListener) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.TicketingSdkPaymentDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.pps_sdk_dialog_payment_root,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.log(FirebaseEventLog.PaymentMethod())
        // The start time lives in the companion, so all instances share it and it outlives this
        // dialog.
        mStartTime = System.currentTimeMillis()
        val fragment = childFragmentManager.findFragmentById(R.id.payment_nav_host_fragment) as NavHostFragment

        // Terminal mode is checked first, so a logged-in user on a terminal still gets the staff
        // graph.
        if (PPSSDK.usesTerminal) {
            fragment.navController.setGraph(R.navigation.pps_sdk_staff_payment_navigation)
        } else if (!PPSSDK.userManager.isLoggedIn()) {
            fragment.navController.setGraph(R.navigation.pps_sdk_guest_navigation)
        } else {
            fragment.navController.setGraph(R.navigation.pps_sdk_payment_navigation)
        }

        // run this when view is added and the content view exists to animate visible
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the animation runs on the first layout
                // pass only and not on every later relayout.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                content?.startAnimation(enterAnimation)
            }
        })
    }

    fun show(activity: FragmentActivity?) {
        activity?.supportFragmentManager?.let { manager ->
            show(manager, "Payment_Dialog")
        }
    }

    fun showProgress() {
        // Launched in lifecycleScope, so the overlay change runs on the main thread and is dropped
        // once the lifecycle is destroyed.
        lifecycleScope.launch {
            view!!.findViewById<FrameLayout>(R.id.progress_view).isVisible = true
        }
    }

    fun hideProgress() {
        // Unlike showProgress, this runs at once on the caller's thread and needs the view to
        // exist, or view!! throws.
        view!!.findViewById<FrameLayout>(R.id.progress_view).isVisible = false
    }

    fun hideKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        view?.let { imm?.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    fun dismiss(cancelled: Boolean, animation: Boolean) {
        if (cancelled) {
            Analytics.log(FirebaseEventLog.PaymentCancelled(mLastScreen.toString()))
        }

        if (animation) {
            // With no content view there is nothing to animate, so the dialog dismisses at once.
            content?.startAnimation(exitAnimation) ?: super.dismiss()
        } else {
            super.dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        PPSSDK.stripeConnection.cancel()
    }

    companion object {
        var mStartTime: Long = 0

        /**
         * It is read here only for the cancellation event, and if no screen was recorded it is
         * logged as the text "null".
         */
        var mLastScreen: PaymentScreen? = null

        internal enum class PaymentScreen {
            CardList,
            AddCard,
            Confirmation,
            Summary,
            SelectPaymentMethod,
            HolderInfo,
            SelectTerminal
        }
    }
}
