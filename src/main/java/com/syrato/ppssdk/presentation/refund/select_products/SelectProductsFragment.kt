/*
 * Screen where the user picks which products of an order to refund. When the view is created it
 * logs analytics, tints the buttons with the brand colour, and fills the list from the view
 * model's order and current selection. It then wires the back and claim buttons and observes the
 * selection. Adapter toggles go to viewModel.updateList, and the resulting LiveData change enables
 * or dims the claim button. The claim button passes the order and the selected products on to the
 * partial refund screen.
 */
package com.syrato.ppssdk.presentation.refund.select_products

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.presentation.refund.goBack
import com.syrato.ppssdk.presentation.refund.hideKeyboard
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.view_models.providers.SelectProductViewModelProvider

class SelectProductsFragment : Fragment() {
    /**
     * Built from the fragment arguments, with an empty Bundle used when there are none.
     */
    private val viewModel: SelectProductsViewModel by viewModels {
        SelectProductViewModelProvider(arguments ?: Bundle())
    }

    /**
     * Lazy, so the adapter is created on its first use in setupView, once the view exists.
     */
    private val adapter by lazy {
        SelectProductsAdapter(
            inflater = layoutInflater,
            checkChangeListener = viewModel::updateList
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.pps_sdk_fragment_refunds_select_ticket,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        Analytics.log(eventLog = FirebaseEventLog.RefundPartialSelection())
        setupView()
        setupListeners()
        // Runs last, after the adapter has been seeded; observing then applies the current
        // selection to the button straight away.
        setupViewModel()
    }

    private fun setupView() = with(requireView()) {
        findViewById<TextView>(R.id.go_back_button)?.setTextColor(
            PPSSDK.brand.mainColor
        )
        findViewById<AppCompatTextView>(R.id.refund_claim_button)?.let {
            ViewCompat.setBackgroundTintList(
                it,
                ColorStateList.valueOf(PPSSDK.brand.mainColor)
            )
        }
        findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
        // Seeds the checked rows from the view model's selection, which outlives the view, so a
        // recreated view shows the earlier choices.
        adapter.refresh(
            products = viewModel.order.purchaseProducts.asList(),
            checked = viewModel.selectedProducts.value.orEmpty()
        )
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.go_back_button).setOnClickListener {
            hideKeyboard()
            goBack()
        }

        requireView().findViewById<AppCompatTextView>(R.id.refund_claim_button)
            .setOnClickListener {
                // The selection is sent as an array, with an empty one when the value is null.
                navigateTo(
                    SelectProductsFragmentDirections.actionSelectTicketsFragmentToRefundPartialFragment(
                        viewModel.order,
                        viewModel.selectedProducts.value.orEmpty().toTypedArray()
                    )
                )
            }
    }

    private fun setupViewModel() {
        // With no products selected the button is disabled and drawn at 0.3 alpha; with one or
        // more it is enabled at full alpha.
        viewModel.selectedProducts.observe(viewLifecycleOwner, {
            val isEnabled = it.isNotEmpty()
            val alpha: Float = if (isEnabled) 1f else 0.3f
            requireView().findViewById<AppCompatTextView>(R.id.refund_claim_button).apply {
                this.isEnabled = isEnabled
                this.alpha = alpha
            }
        })
    }
}
