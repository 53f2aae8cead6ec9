/*
 * Lets the user enter a promo code in a dialog and submits it through PromoCodeViewModel, reacting
 * to its error and success LiveData. The add button hides the keyboard, shows a progress overlay
 * and passes the raw field text to the view model. An error hides the overlay and shows the
 * message; a true success logs an analytics event, hides the overlay and plays the exit animation.
 * The view model's receivers are registered in onResume and unregistered in onPause, so they are
 * active only while the fragment is resumed.
 */
package com.syrato.ppssdk.presentation.cart.promo_code

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.hideKeyboard
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.utils.BaseRootDialogFragment
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog

class PromoCodeDialogFragment(
    onDismissListener: () -> Unit,
) : BaseRootDialogFragment(onDismissListener) {

    /**
     * viewModels() scopes the view model to this fragment, so it survives configuration changes
     * but is not shared with the cart screen.
     */
    private val viewModel: PromoCodeViewModel by viewModels()

    private var addPromoCode = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment requires setStyle before its dialog is created, which is why it runs in
        // onCreate rather than in onViewCreated.
        setStyle(STYLE_NO_TITLE, R.style.TicketingSdkPromoCodeDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.pps_sdk_dialog_promo_code_add, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logScreen(this)
        Analytics.log(FirebaseEventLog.PromoCodeView())
        setupView()
        setupListeners()
        setupViewModel()

        // content and the enter and exit animations are inherited from BaseRootDialogFragment; the
        // enter animation starts only after the listeners and observers are in place.
        content?.startAnimation(enterAnimation)
    }

    override fun onResume() {
        super.onResume()
        // The register call here is paired with the unregister call in onPause; moving one without
        // the other would leave receivers registered or unregister them twice.
        viewModel.registerReceivers(activity)
    }

    override fun onPause() {
        super.onPause()
        viewModel.unregisterReceivers(activity)
    }

    private fun setupView() {
        // Tints the field's background drawable grey with SRC_ATOP, replacing its default
        // underline color.
        requireView().findViewById<AppCompatEditText>(R.id.promo_code).background?.colorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(requireView().findViewById<AppCompatEditText>(R.id.promo_code).context,
                    R.color.pps_sdk_grey_222),
                PorterDuff.Mode.SRC_ATOP)

        requireView().findViewById<AppCompatTextView>(R.id.go_back_button)
            ?.setTextColor(PPSSDK.brand.mainColor)

        requireView().findViewById<AppCompatTextView>(R.id.add_button)
            ?.let { view -> ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(PPSSDK.brand.mainColor)) }
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.go_back_button).setOnClickListener {
            hideKeyboard()
            addPromoCode = false
            // Disabling the button stops repeated taps from restarting the exit animation while it
            // plays.
            requireView().findViewById<AppCompatTextView>(R.id.go_back_button).isEnabled = false
            content?.startAnimation(exitAnimation)
        }

        requireView().findViewById<AppCompatTextView>(R.id.add_button).setOnClickListener {
            hideKeyboard()
            // The overlay stays visible until the error observer runs or success emits true.
            requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.VISIBLE
            viewModel.addPromoCode(requireView().findViewById<AppCompatEditText>(R.id.promo_code).text.toString())
        }
    }

    private fun setupViewModel() {
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so
        // requireView inside these callbacks has a view to return.
        viewModel.error.observe(viewLifecycleOwner) {
            addPromoCode = true
            requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.GONE
            displayMessage(message = it)
        }

        viewModel.success.observe(viewLifecycleOwner) {
            // Only a true value closes the dialog; a false value changes nothing on screen.
            if (it) {
                Analytics.log(FirebaseEventLog.DiscountAdded())
                requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.GONE
                content?.startAnimation(exitAnimation)
            }
        }
    }
}
