/*
 * Shows a dialog where the user enters card details, first name, last name and email, and saves
 * the card. Tapping pay has the view model validate the input, create a payment method and then
 * send its id to a service. Server errors come back through the view model's error LiveData, which
 * undoes the progress state. The success flag is set only after the send callback fires, and
 * onDismiss reports it to the caller whichever way the dialog closes.
 */
package com.syrato.ppssdk.presentation.save_card

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.presentation.payments.hideKeyboard
import com.syrato.ppssdk.utils.BaseRootDialogFragment
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.stripe.android.view.CardInputWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// A default listener, so the system can re-create the dialog; a re-created one tells no caller.
internal class SaveCardDialogFragment(
    private val onDismiss: (Boolean) -> Unit = {}
) : BaseRootDialogFragment({}) {

    // Scoped to this fragment, so it lives as long as the dialog instance and not the activity.
    private val viewModel: SaveCardViewModel by viewModels()
    // Stays false unless the send-to-service callback runs, so back, outside-touch or failed saves
    // all report false.
    private var success = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the frameless theme to apply.
        setStyle(STYLE_NO_FRAME, R.style.TicketingSdkSaveCardDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.pps_sdk_dialog_save_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        setupView()
        setupListeners()
        setupViewModelsObservers()

        // Waits for the first layout so the content has its size before the enter animation
        // starts; the listener removes itself, so it runs once.
        view.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                content?.startAnimation(enterAnimation)
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss.invoke(success)
    }

    fun show(activity: FragmentActivity?) {
        // With no activity, the dialog is simply not shown and the caller gets no callback.
        val fm = activity?.supportFragmentManager ?: return
        show(fm, "SaveCC_Dialog")
    }

    private fun setupView() {
        val payButton = view?.findViewById<AppCompatTextView>(R.id.pay_button)
        payButton?.apply {
            // Tints the pay button with the brand's main colour.
            val color = PPSSDK.brand.mainColor
            ViewCompat.setBackgroundTintList(payButton, ColorStateList.valueOf(color))
        }

    }

    private fun setupListeners() {
        val cardInput = view?.findViewById<CardInputWidget>(R.id.card_input)
        val cardParams = cardInput?.paymentMethodCreateParams
        val goBackButton = view?.findViewById<AppCompatTextView>(R.id.go_back_button)
        goBackButton?.setOnClickListener {
            dismissWithAnimation()
        }

        val payButton = view?.findViewById<AppCompatTextView>(R.id.pay_button)
        payButton?.setOnClickListener { button ->
            hideKeyboard()
            // Disabled to block repeat taps; only the null-payment-method branch or the error
            // observer turns it back on.
            button.isEnabled = false
            Analytics.log(FirebaseEventLog.CreditCardAdd(true))
            // Input is read at tap time so it reflects what the user typed, not the state at
            // setup.
            val card = view?.findViewById<CardInputWidget>(R.id.card_input)?.card
            val cardInputParams = view?.findViewById<CardInputWidget>(R.id.card_input)?.paymentMethodCard
            val firstName = view?.findViewById<TextInputEditText>(R.id.f_name_et)?.text?.toString()
            val lastName = view?.findViewById<TextInputEditText>(R.id.l_name_et)?.text?.toString()
            val email = view?.findViewById<TextInputEditText>(R.id.e_mail_et)?.text?.toString()

            // A null result means validation failed and nothing more happens here; re-enabling the
            // button then depends on the error observer.
            val cardParams = viewModel.validateToSave(card, cardInputParams, firstName, lastName, email)
            cardParams?.let {
                showProgress()
                viewModel.createPaymentMethod(cardParams) { paymentMethod ->
                    if (paymentMethod != null) {
                        // A null id is sent as an empty string, and the response is not inspected:
                        // reaching this callback counts as success.
                        viewModel.sendCardToService(paymentMethod.id.orEmpty()) { response ->
                            success = true
                            hideProgress()
                            dismissWithAnimation()
                        }
                    } else {
                        hideProgress()
                        button.isEnabled = true
                    }
                }
            }

        }
    }

    private fun setupViewModelsObservers() {
        // Tied to the view lifecycle, so emissions after the view is destroyed are not delivered.
        viewModel.error.observe(viewLifecycleOwner, Observer {
            hideProgress()
            view?.findViewById<AppCompatTextView>(R.id.pay_button)?.isEnabled = true
            displayMessage(it)
        })
    }

    private fun dismissWithAnimation() {
        // Without a content view the dialog closes at once instead of animating out.
        content?.let { fragmentRoot ->
            fragmentRoot.startAnimation(exitAnimation)
        } ?: dismiss()
    }

    private fun showProgress() {
        // lifecycleScope moves view updates to the main thread even when called from view model
        // callbacks, and drops them once the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            view?.findViewById<FrameLayout>(R.id.progress_view)?.visibility = View.VISIBLE
        }
    }

    private fun hideProgress() {
        lifecycleScope.launch(Dispatchers.Main) {
            view?.findViewById<FrameLayout>(R.id.progress_view)?.visibility = View.GONE
        }
    }
}
