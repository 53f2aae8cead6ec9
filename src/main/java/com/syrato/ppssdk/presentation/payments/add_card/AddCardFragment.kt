/*
 * Runs the add-card step of the payment flow, where a Stripe CardInputWidget collects card details
 * and the layout changes with the AddCardType mode read from the navigation arguments. setupView
 * stores that mode, and setupViewModelsObservers and continueWithCardData read it later, so
 * setupView must run first. On the pay button, a checked save box tokenizes the card:
 * validateToSave, createPaymentMethod and sendCardToService run in turn, and the flow ends on the
 * payment summary. An unchecked box sends the raw card through validation to either the donation
 * screen or the summary. Errors reach the screen through the view model's error LiveData.
 */
package com.syrato.ppssdk.presentation.payments.add_card

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.models.cards.CreditCard
import com.syrato.ppssdk.presentation.payments.PaymentRootDialog
import com.syrato.ppssdk.presentation.payments.goBack
import com.syrato.ppssdk.presentation.payments.hideKeyboard
import com.syrato.ppssdk.presentation.payments.hideProgress
import com.syrato.ppssdk.presentation.payments.showProgress
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.stripe.android.view.CardInputWidget

class AddCardFragment : Fragment() {

    /**
     * Scoped to this fragment by the viewModels delegate, so the same instance serves the click
     * callbacks and the observers.
     */
    private val viewModel by viewModels<AddCardViewModel>()
    /**
     * Assigned only in setupView, which runs only when arguments exist. Any read before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mode: AddCardType

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.pps_sdk_fragment_add_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logScreen(this)

        // Writes to shared companion state on PaymentRootDialog, so other payment screens can tell
        // that the add-card screen was shown last.
        PaymentRootDialog.mLastScreen = PaymentRootDialog.Companion.PaymentScreen.AddCard

        // Must run before setupViewModelsObservers, because those observers branch on mode.
        arguments?.let { bundle ->
            setupView(AddCardFragmentArgs.fromBundle(bundle).viewSetup)
        }

        setupListeners()
        setupViewModelsObservers()
    }

    private fun setupView(type: AddCardType) {
        mode = type

        // Tints the pay button with the brand's main colour in every mode, before the
        // mode-specific text is set.
        requireView().findViewById<AppCompatTextView>(R.id.pay_button)?.let { view ->
            PPSSDK.brand.mainColor.let {
                ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(it))
            }
        }

        // PAY_WITH_CARD offers saving the card. Staff and guest modes hide the save option and
        // always show the e-mail field. Every other mode, such as SAVE_CARD, uses the add label
        // with the save option hidden, and the save-check observer then decides whether the e-mail
        // field is shown.
        if (type == AddCardType.PAY_WITH_CARD) {
            requireView().findViewById<AppCompatTextView>(R.id.pay_button).text =
                resources.getText(R.string.pps_sdk_Pay_with_Credit_Card)

            requireView().findViewById<AppCompatTextView>(R.id.checkbox_message).visibility =
                View.VISIBLE

            requireView().findViewById<AppCompatCheckBox>(R.id.save_check_box).visibility =
                View.VISIBLE
        } else if (type == AddCardType.STAFF_PAY_WITH_CARD || type == AddCardType.GUEST_PAY_WITH_CARD) {
            requireView().findViewById<AppCompatTextView>(R.id.pay_button).text =
                resources.getText(R.string.pps_sdk_Pay_with_Credit_Card)

            requireView().findViewById<AppCompatTextView>(R.id.checkbox_message).visibility =
                View.GONE

            requireView().findViewById<AppCompatCheckBox>(R.id.save_check_box).visibility =
                View.GONE

            requireView().findViewById<TextInputLayout>(R.id.e_mail_til).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.pay_button).text =
                resources.getText(R.string.pps_sdk_Add_Credit_Card)

            requireView().findViewById<AppCompatTextView>(R.id.checkbox_message).visibility =
                View.GONE

            requireView().findViewById<AppCompatCheckBox>(R.id.save_check_box).visibility =
                View.GONE
        }
    }

    private fun setupListeners() {
        val cardInputWidget = requireView().findViewById<CardInputWidget>(R.id.card_input)
        cardInputWidget.paymentMethodCreateParams

        requireView().findViewById<AppCompatTextView>(R.id.go_back_button).setOnClickListener {
            goBack()
        }

        // The path depends only on the checkbox's isChecked value, even in modes where setupView
        // hid the checkbox.
        requireView().findViewById<AppCompatTextView>(R.id.pay_button).setOnClickListener {
            hideKeyboard()
            if (requireView().findViewById<AppCompatCheckBox>(R.id.save_check_box).isChecked) {
                Analytics.log(FirebaseEventLog.CreditCardAdd(true))

                // A null result ends the handler, so no progress indicator is shown. A non-null
                // result becomes the input for creating the Stripe payment method.
                viewModel.validateToSave(
                    card = requireView().findViewById<CardInputWidget>(R.id.card_input).card,
                    paymentMethodCard = requireView().findViewById<CardInputWidget>(R.id.card_input).paymentMethodCard,
                    fName = requireView().findViewById<TextInputEditText>(R.id.f_name_et).text?.toString(),
                    lName = requireView().findViewById<TextInputEditText>(R.id.l_name_et).text?.toString(),
                    eMail = requireView().findViewById<TextInputEditText>(R.id.e_mail_et).text?.toString(),
                )?.let { params ->
                    showProgress()
                    // Progress is hidden on both outcomes. A null method only hides it, while a
                    // created method has its id sent to the service, and the returned CreditCard
                    // then drives navigation.
                    viewModel.createPaymentMethod(params) { method ->
                        if (method != null) {
                            viewModel.sendCardToService(method.id ?: "") {
                                hideProgress()
                                continueWithToken(creditCard = it.creditCard)
                            }
                        } else {
                            hideProgress()
                        }
                    }
                }
            } else {
                Analytics.log(FirebaseEventLog.CreditCardAdd(false))

                continueWithCardData()
            }
        }
    }

    /**
     * Does nothing when the widget's card is null. Staff and guest modes also validate the names
     * and e-mail, while other modes validate the card alone. Either way, the flow goes to
     * donations only when displayConfig reports true, so a null config leads to the summary.
     */
    fun continueWithCardData() {
        requireView().findViewById<CardInputWidget>(R.id.card_input).card?.let { correctCard ->
            if (mode == AddCardType.STAFF_PAY_WITH_CARD || mode == AddCardType.GUEST_PAY_WITH_CARD) {
                Analytics.log(FirebaseEventLog.CreditCardAdd(false))

                val fName =
                    requireView().findViewById<TextInputEditText>(R.id.f_name_et).text?.toString()

                val lName =
                    requireView().findViewById<TextInputEditText>(R.id.l_name_et).text?.toString()

                val email =
                    requireView().findViewById<TextInputEditText>(R.id.e_mail_et).text?.toString()

                viewModel.validateNotLoggedIn(correctCard, fName, lName, email) {
                    navigateTo(
                        if (PPSSDK.displayConfig?.getShowDonations() == true) {
                            AddCardFragmentDirections.actionAddCardFragmentToDonationFragment(it)
                        } else {
                            AddCardFragmentDirections.actionAddCardFragmentToPaymentSummaryFragment(
                                it)
                        })
                }
            } else {
                viewModel.validate(correctCard) {
                    navigateTo(
                        if (PPSSDK.displayConfig?.getShowDonations() == true) {
                            AddCardFragmentDirections.actionAddCardFragmentToDonationFragment(it)
                        } else {
                            AddCardFragmentDirections.actionAddCardFragmentToPaymentSummaryFragment(
                                it)
                        })
                }
            }
        }
    }

    /**
     * The saved-card path always goes straight to the payment summary and never shows the donation
     * screen.
     */
    fun continueWithToken(creditCard: CreditCard) {
        navigateTo(
            AddCardFragmentDirections.actionAddCardFragmentToPaymentSummaryFragment(
                creditCard))
    }

    private fun setupViewModelsObservers() {
        // Staff and guest modes hide the save checkbox, so only the other modes forward its
        // changes to the view model.
        if (mode != AddCardType.STAFF_PAY_WITH_CARD && mode != AddCardType.GUEST_PAY_WITH_CARD) {
            requireView().findViewById<AppCompatCheckBox>(R.id.save_check_box).let {
                viewModel.listenToCheckChanges(it)
            }
        }

        // Hides any progress started by the save path before showing the error message, so a
        // failure cannot leave the spinner running.
        viewModel.error.observe(viewLifecycleOwner, { error ->
            hideProgress()
            displayMessage(error)
        })

        // In modes other than staff and guest, the e-mail field follows the save check: shown when
        // checked, gone otherwise. Staff and guest modes keep the visibility set in setupView.
        viewModel.saveCardCheck.observe(viewLifecycleOwner, { isChecked ->
            if (mode != AddCardType.STAFF_PAY_WITH_CARD && mode != AddCardType.GUEST_PAY_WITH_CARD) {
                requireView().findViewById<TextInputLayout>(R.id.e_mail_til).visibility =
                    if (isChecked) View.VISIBLE else View.GONE
            }
        })
    }
}
