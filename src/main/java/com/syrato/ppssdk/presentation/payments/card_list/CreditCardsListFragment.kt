/*
 * Shows the user's payment cards in a list, lets them pick one, and sends the choice to the next
 * payment step. Tapping a row stores the card in the view model and redraws the list. The select
 * button then reads that stored card and opens either a donation screen or a payment summary.
 * Views, click listeners and observers are set up in that order, and only once the layout has been
 * inflated, because each step looks up views in it.
 */
package com.syrato.ppssdk.presentation.payments.card_list

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.models.cards.GooglePayCard
import com.syrato.ppssdk.presentation.payments.PaymentRootDialog
import com.syrato.ppssdk.presentation.payments.add_card.AddCardType
import com.syrato.ppssdk.presentation.payments.goBack
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog

internal class CreditCardsListFragment : Fragment() {
    private val viewModel: CardListViewModel by viewModels()
    /**
     * Built when the fragment is constructed, but its callbacks call requireView(), so they work
     * only while the view exists. Clicks can only happen after onViewCreated, so that holds.
     */
    private val adapter: CreditCardListAdapter = CreditCardListAdapter(
        onCardClick = { selectedCard ->
            viewModel.selectCard(selectedCard)
            requireView().findViewById<RecyclerView>(R.id.card_list).adapter?.notifyDataSetChanged()
        },
        onPayWithCardClick = {
            navigateTo(
                CreditCardsListFragmentDirections.actionCardsListFragmentToAddCardFragment()
                    .apply {
                        // The pay-with-card row opens the add-card screen in its pay-with-card
                        // setup rather than its default setup.
                        viewSetup = AddCardType.PAY_WITH_CARD
                    }
            )
        },
        onPayWithGoogleClick = {
            // No row of this list is the Google Pay button, so nothing calls this.
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Records the card list as the payment dialog's last screen each time this fragment is
        // created.
        PaymentRootDialog.mLastScreen = PaymentRootDialog.Companion.PaymentScreen.CardList
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.pps_sdk_fragment_cards_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logScreen(this)

        setupView()
        setupListeners()
        setupViewModels()
    }

    private fun setupView() {
        requireView().findViewById<RecyclerView>(R.id.card_list).adapter = adapter

        // Both buttons take the brand's main colour as their background tint. The safe call skips
        // the tint if a button is absent from the layout.
        requireView().findViewById<AppCompatTextView>(R.id.go_back_button)?.let {
            ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(PPSSDK.brand.mainColor))
        }
        requireView().findViewById<AppCompatTextView>(R.id.select_button)?.let {
            ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(PPSSDK.brand.mainColor))
        }
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.go_back_button).setOnClickListener {
            goBack(true)
        }

        requireView().findViewById<AppCompatTextView>(R.id.select_button).setOnClickListener {
            // Nothing happens when no card has been selected yet.
            viewModel.lastSelectedCard?.let {
                // Google Pay cards go to the Google Pay summary and do not log the SelectCard
                // event; other cards log it first.
                if (it is GooglePayCard) {
                    navigateTo(
                        if (PPSSDK.displayConfig?.getShowDonations() == true) {
                            CreditCardsListFragmentDirections.actionCardsListFragmentToDonationFragment(
                                it
                            )
                        } else {
                            CreditCardsListFragmentDirections.actionCardsListFragmentToPaymentGoogleSummaryFragment(
                                it
                            )
                        }
                    )
                } else {
                    Analytics.log(FirebaseEventLog.SelectCard())
                    navigateTo(
                        if (PPSSDK.displayConfig?.getShowDonations() == true) {
                            CreditCardsListFragmentDirections.actionCardsListFragmentToDonationFragment(
                                it
                            )
                        } else {
                            CreditCardsListFragmentDirections.actionCardsListFragmentToPaymentSummaryFragment(
                                it
                            )
                        }
                    )
                }

            }
        }
    }

    private fun setupViewModels() {
        // Each error the view model emits is shown as a message while the view is alive.
        viewModel.error.observe(viewLifecycleOwner) {
            displayMessage(it)
        }

        // The card list is observed only after showGoogleButton emits; the emitted flag itself is
        // never read.
        viewModel.showGoogleButton.observe(viewLifecycleOwner) { isGoogleAvailable ->
            viewModel.cardList.observe(viewLifecycleOwner) {
                adapter.data = it
            }
        }
    }
}
