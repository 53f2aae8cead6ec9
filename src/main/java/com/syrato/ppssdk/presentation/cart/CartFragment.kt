/*
 * Shows the shopping cart screen and keeps it in sync with the SDK's cart manager. Each resume
 * registers the view model's receivers and asks PPSSDK.cartManager to reload the cart. The view
 * model's cart, locked and error LiveData feed CartAdapter and clear the progress and swipe
 * indicators. Adapter callbacks either go back to the view model (removing a discount code or
 * donation) or open the promo code, delivery address or payment dialogs. The progress indicator
 * shown when the view is created stays up until the cart or error LiveData emits.
 */
package com.syrato.ppssdk.presentation.cart

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayLocationDialog
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.extensions.hideProgress
import com.syrato.ppssdk.extensions.showProgress
import com.syrato.ppssdk.models.cart.DeliveryAddressModel
import com.syrato.ppssdk.presentation.cart.delivery.DeliveryAddressDialog
import com.syrato.ppssdk.presentation.cart.promo_code.PromoCodeDialogFragment
import com.syrato.ppssdk.presentation.payments.PaymentRootDialog
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import kotlinx.android.synthetic.main.pps_sdk_fragment_cart.*

internal class CartFragment: Fragment() {

    // Holds the open promo code dialog so repeated taps cannot open a second one. The lambda
    // handed to the dialog sets this back to null, which allows it to be opened again.
    private var discountDialog: PromoCodeDialogFragment? = null
    private var paymentDialog: PaymentRootDialog? = null

    // Lazy, so layoutInflater is first read in setupRecycler, when the fragment already has a
    // host.
    private val mAdapter by lazy {
        CartAdapter(
            inflater = layoutInflater,
            selectDeliveryClickListener = { openDeliveryDialog() },
            discountClickListener = { code ->
                if (!code.isNullOrBlank()) {
                    showProgress()
                    viewModel.removeDiscountCode(code)
                } else {
                    if (discountDialog == null) {
                        discountDialog = PromoCodeDialogFragment {
                            discountDialog = null
                        }
                        discountDialog?.show(childFragmentManager, "DiscountDialog")
                    }
                }
            },
            removeDonationListener = { viewModel.removeDonation() }
        )
    }

    // Scoped to this fragment through the viewModels delegate, so it lives as long as the fragment
    // rather than its view.
    private val viewModel by viewModels<CartViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.pps_sdk_fragment_cart, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logScreen(this)
        Analytics.log(FirebaseEventLog.Cart())

        setupColors()
        setupListeners()
        setupToolbar()
        setupRecycler()
        setupViewModel()

        // Nothing here hides this. Only the cart and error observers do, once the load started in
        // onResume reports back.
        showProgress()
    }

    // Receivers are registered here and unregistered in onPause, so they are only attached while
    // the screen is in the foreground. The cart reloads on every resume.
    override fun onResume() {
        super.onResume()
        viewModel.registerReceivers(context)
        PPSSDK.cartManager.loadCart()
    }

    override fun onPause() {
        super.onPause()
        viewModel.unregisterReceivers(context)
    }

    //region UI

    private fun setupColors() {
        view?.setBackgroundColor(PPSSDK.brand.bgColor)

        go_to_checkout_btn?.let { button ->
            val mainColor = PPSSDK.brand.mainColor
            // Worked example: with alpha 255 the pressed colour gets 255 - 51 = 204, keeping the
            // same red, green and blue.
            val alpha = Color.alpha(mainColor)
            // Pressed state uses the main color with 20% less alpha
            val states = arrayOf(
                intArrayOf(-android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_pressed)
            )
            val colors = intArrayOf(
                mainColor,
                Color.argb(alpha - (alpha * 0.2f).toInt(), Color.red(mainColor),
                    Color.green(mainColor), Color.blue(mainColor))
            )
            ViewCompat.setBackgroundTintList(button, ColorStateList(states, colors))
        }
    }

    private fun setupToolbar() {
        toolbar.hideCartButton = true
        toolbar.showBackButton = true
        toolbar.locationName = PPSSDK.brand.location
    }

    private fun setupListeners() {

        toolbar?.findViewById<AppCompatImageView>(R.id.back_button)?.setOnClickListener {
            Navigation.findNavController(it).popBackStack()
        }

        toolbar.onLocationClick {
            displayLocationDialog()
        }

        go_to_checkout_btn.setOnClickListener {
            // Checkout opens only when a cart has loaded and at least one product is selected. The
            // null check on paymentDialog keeps a second payment dialog from stacking.
            mAdapter.mCart?.let {
                if (it.selectedProductsCount != 0) {
                    if (paymentDialog == null) {
                        paymentDialog = PaymentRootDialog {
                            paymentDialog = null
                        }
                        if (paymentDialog?.isVisible != true) {
                            paymentDialog?.show(activity)
                        }
                    }
                }
            }
        }

    }

    private fun setupRecycler() {
        cart_recycler?.layoutManager = LinearLayoutManager(context)
        cart_recycler?.adapter = mAdapter

        // A pull to refresh only triggers a reload. The spinner stops when the cart or error
        // observer calls hideSwipe.
        cart_swipe?.setOnRefreshListener {
            PPSSDK.cartManager.loadCart()
        }

    }

    //endregion

    //region VIEW MODEL

    private fun setupViewModel() {

        viewModel.cart.observe(viewLifecycleOwner, Observer {
            // A null cart leaves the adapter unchanged but still ends the progress and refresh
            // indicators.
            if (it != null) {
                mAdapter.refreshCart(it)
            }
            hideProgress()
            hideSwipe()
        })

        viewModel.locked.observe(viewLifecycleOwner, Observer {
            // A null locked list is passed on as empty, so the adapter always gets a list.
            mAdapter.refreshLock(it ?: arrayListOf())
        })

        viewModel.error.observe(viewLifecycleOwner, Observer {
            displayMessage(it)
            hideProgress()
            hideSwipe()
        })

    }

    //endregion

    //region MAIN

    @Suppress("UNUSED_PARAMETER")
    private fun onDeliveryAddressSet(address: DeliveryAddressModel) {
    }

    private fun openDeliveryDialog() {
        // requireContext throws if the fragment is detached, but this is reached only from an
        // adapter tap while the view exists.
        DeliveryAddressDialog(
            context = requireContext(),
            listener = ::onDeliveryAddressSet
        ).show()
    }

    private fun hideSwipe() {
        cart_swipe.isRefreshing = false
    }

    //endregion
}
