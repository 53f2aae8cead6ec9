/*
 * Shows a list of readers in a RecyclerView, connects to the one the user taps, then moves on to
 * the next payment screen with the holder's name and email. onViewCreated reads the navigation
 * arguments and starts reader listening, then wires the back button, the LiveData observers and
 * the recycler. Each readerList update refreshes the adapter. A tap shows progress and asks the
 * view model to connect. Success hides progress and navigates, while failure comes back through
 * the error LiveData, which also hides progress.
 */
package com.syrato.ppssdk.presentation.payments.staff.terminal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.models.cards.TerminalCard
import com.syrato.ppssdk.presentation.payments.goBack
import com.syrato.ppssdk.presentation.payments.hideProgress
import com.syrato.ppssdk.presentation.payments.showProgress
import com.syrato.ppssdk.presentation.payments.PaymentRootDialog
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.stripe.IStripeReader

class SelectTerminalFragment : Fragment() {

    private val viewModel: SelectTerminalViewModel by viewModels()
    /**
     * Built on first use, with itemClickListener as the row tap callback.
     */
    private val adapter by lazy { SelectTerminalAdapter(layoutInflater, ::itemClickListener) }
    /**
     * Set only when arguments exist, and read later when navigating after a connection.
     */
    private lateinit var holderInfo: SelectTerminalFragmentArgs

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.pps_sdk_fragment_staff_select_terminal, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        Analytics.log(FirebaseEventLog.Terminal())
        PaymentRootDialog.mLastScreen = PaymentRootDialog.Companion.PaymentScreen.SelectTerminal
        arguments?.let {
            holderInfo = SelectTerminalFragmentArgs.fromBundle(it)
            // Reader listening starts only when navigation arguments were supplied.
            viewModel.listenToReaders()
        }
        setupListeners()
        // Observers are registered before the adapter is attached, so the recycler gets the
        // current list, which starts empty, as soon as it is set up.
        setupViewModelsObservers()
        setupRecycler()
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.go_back_button).setOnClickListener {
            goBack(true)
        }
    }

    private fun setupViewModelsObservers() {
        viewModel.error.observe(viewLifecycleOwner) {
            hideProgress()
            // Hiding progress here ends the spinner that a failed connect attempt left showing.
            displayMessage(it)
        }
        viewModel.readerList.observe(viewLifecycleOwner) {
            adapter.refresh(it)
        }
    }

    private fun setupRecycler() {
        // A nullable lookup, so a layout without this recycler simply gets no adapter.
        requireView().findViewById<RecyclerView?>(R.id.terminal_recycler)?.let {
            it.adapter = adapter
        }
    }

    private fun itemClickListener(reader: IStripeReader) {
        showProgress()
        viewModel.connect(reader) {
            // Progress and navigation run on the UI thread whatever thread the connect callback
            // arrives on, and are skipped if there is no activity.
            activity?.runOnUiThread {
                hideProgress()
                continueToNextScreen()
            }
        }
    }

    // Goes to donations when the display config enables them, otherwise straight to the summary.
    private fun continueToNextScreen() {
        // A null display config or null flag compares unequal to true, so both cases go to the
        // summary.
        if (PPSSDK.displayConfig?.getShowDonations() == true) {
            // The donation screen takes the holder details as one TerminalCard, while the summary
            // takes them as three separate arguments.
            navigateTo(SelectTerminalFragmentDirections.actionSelectTerminalFragmentToStaffDonationFragment(
                    TerminalCard(holderInfo.firstName, holderInfo.lastName, holderInfo.email)))
        } else {
            holderInfo.apply {
                navigateTo(SelectTerminalFragmentDirections.actionSelectTerminalFragmentToSummaryFragment(
                    firstName,
                    lastName,
                    holderInfo.email
                ))
            }
        }

    }
}
