/*
 * Lets the user choose between a full and a partial refund of an order, then opens the matching
 * next screen. The order and the selected type come from RefundTypeViewModel, which is built from
 * the fragment's arguments bundle. Clicking a card only asks the view model to change the type,
 * and the type observer then marks which card is selected. The claim button sends the order to the
 * full-refund screen for FULL and to ticket selection otherwise. The back button, claim button and
 * both check icons use the brand main colour.
 */
package com.syrato.ppssdk.presentation.refund.select_type

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.hideKeyboard
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.presentation.refund.goBack
import com.syrato.ppssdk.utils.PriceHelper
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.view_models.providers.RefundSelectViewModelProvider

class RefundSelectTypeFragment : Fragment() {
    private val viewModel : RefundTypeViewModel by viewModels {
        // If there are no arguments, the provider gets an empty bundle instead.
        RefundSelectViewModelProvider(arguments?:Bundle())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pps_sdk_fragment_refunds_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        Analytics.log(FirebaseEventLog.RefundType())
        // All three steps find views through requireView, so they can only run here, once
        // onCreateView has returned the inflated layout.
        setupView()
        setupListeners()
        setupViewModel()
    }

    private fun setupView() {
        requireView().findViewById<AppCompatTextView>(R.id.go_back_button)?.setTextColor(PPSSDK.brand.mainColor)
        requireView().findViewById<AppCompatTextView>(R.id.refund_claim_button)?.run {
            ViewCompat.setBackgroundTintList(this,ColorStateList.valueOf(PPSSDK.brand.mainColor))
        }
        requireView().findViewById<AppCompatImageView>(R.id.full_check_icon)?.run {
            colorFilter = PorterDuffColorFilter(PPSSDK.brand.mainColor,PorterDuff.Mode.SRC_ATOP)
        }
        requireView().findViewById<AppCompatImageView>(R.id.partial_check_icon)?.run {
            colorFilter = PorterDuffColorFilter(PPSSDK.brand.mainColor,PorterDuff.Mode.SRC_ATOP)
        }
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.go_back_button).setOnClickListener {
            hideKeyboard()
            goBack(true)
        }

        requireView().findViewById<AppCompatTextView>(R.id.refund_claim_button).setOnClickListener {
            // If the order has not been emitted yet, the click does nothing.
            viewModel.order.value?.let {
                // Every type other than FULL leads to ticket selection.
                if (viewModel.type.value == RefundType.FULL) {
                    navigateTo(RefundSelectTypeFragmentDirections.actionRefundSelectTypeFragmentToRefundFullFragment(it))
                } else {
                    navigateTo(RefundSelectTypeFragmentDirections.actionRefundSelectTypeFragmentToSelectTicketsFragment(it))
                }
            }
        }

        requireView().findViewById<CardView>(R.id.type_partial_refund).setOnClickListener {
            // The card does not select itself; the type observer updates both cards once the new
            // value arrives.
            viewModel.changeType(RefundType.PARTIAL)
        }
        requireView().findViewById<CardView>(R.id.type_full_refund).setOnClickListener {
            viewModel.changeType(RefundType.FULL)
        }
    }

    private fun setupViewModel() {
        viewModel.type.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Each branch selects one card and clears the other, so exactly one card is shown
                // as selected.
                when(it) {
                    RefundType.FULL -> setupFull()
                    RefundType.PARTIAL -> setupPartial()
                }
            }
        })

        viewModel.order.observe(viewLifecycleOwner, Observer {
            // Adds every product's finalAmount as a Double and passes the sum as a string to
            // formatPrice; for example, 10.5 and 4.25 give "14.75", and an empty product list
            // gives "0.0".
            requireView().findViewById<AppCompatTextView>(R.id.full_price).text = PriceHelper.formatPrice(it.purchaseProducts.sumByDouble { it.finalAmount.toDouble() }.toString(), false)
        })
    }

    private fun setupFull() {
        requireView().findViewById<CardView>(R.id.type_full_refund).isSelected = true
        requireView().findViewById<CardView>(R.id.type_partial_refund).isSelected = false
    }

    private fun setupPartial() {
        requireView().findViewById<CardView>(R.id.type_full_refund).isSelected = false
        requireView().findViewById<CardView>(R.id.type_partial_refund).isSelected = true
    }

}
