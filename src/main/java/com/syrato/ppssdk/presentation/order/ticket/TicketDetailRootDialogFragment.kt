/*
 * Hosts a ViewPager2 of ticket pages in a dialog, driven by a TicketRootViewModel built from the
 * fragment's arguments. Once the view exists, pager page changes are fed into the view model's
 * index, and two observers push state back. The data observer rebuilds the adapter and dots and
 * jumps to the chosen ticket. The currentIndex observer updates the counter text and moves the
 * dots. The initial flag makes the first dot move after new data a jump rather than an animation.
 */
package com.syrato.ppssdk.presentation.order.ticket

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.BaseRootDialogFragment
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.view_models.providers.TicketRootViewModelProvider
import com.syrato.ppssdk.views.DotsView

/**
 * Dialog that pages through an order's tickets; onDismissClick is handed to the base class. Its
 * default lets the system re-create the dialog; a re-created one tells no caller.
 */
internal class TicketDetailRootDialogFragment(onDismissClick: () -> Unit = {}) :
    BaseRootDialogFragment(onDismissClick) {

    //------------------------------------------------------------------------//
    //---------- REGION: MEMBERS
    //------------------------------------------------------------------------//

    private val viewModel: TicketRootViewModel by viewModels { TicketRootViewModelProvider(arguments ?: Bundle()) }

    // True until the first currentIndex update after data arrives; while true, the dots jump to
    // the position instead of animating.
    private var initial = true

    //------------------------------------------------------------------------//
    //---------- REGION: LIFECYCLE
    //------------------------------------------------------------------------//

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.SelectTimeDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.pps_sdk_dialog_ticket_detail_root,
        container, false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)
        setupView()
        setupListeners()
        setupViewModel()
    }

    fun show(fragment: Fragment) {
        show(fragment.childFragmentManager, "TicketDetails_root")
    }

    //------------------------------------------------------------------------//
    //---------- REGION: METHODS
    //------------------------------------------------------------------------//

    private fun setupView() {
        // content, enterAnimation and exitAnimation belong to BaseRootDialogFragment; the back
        // button below only starts exitAnimation and calls nothing else itself.
        content?.startAnimation(enterAnimation)

        // SRC_ATOP keeps the icon's shape and paints it in the brand's main colour.
        requireView().findViewById<ImageView>(R.id.back_button)?.colorFilter =
            PorterDuffColorFilter(PPSSDK.brand.mainColor, PorterDuff.Mode.SRC_ATOP)

        requireView().findViewById<ViewPager2>(R.id.pager)?.apply {
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Swipes reach the view model here, so currentIndex, and with it the counter
                    // and dots, follow the visible page.
                    viewModel.changeIndex(position)
                }
            })
        }

    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.back_button)?.apply {
            setOnClickListener { content?.startAnimation(exitAnimation) }
        }
    }

    private fun setupViewModel() {
        viewModel.data.observe(viewLifecycleOwner) {
            requireView().findViewById<ViewPager2>(R.id.pager).apply {
                // A new adapter is built on each data emission from the order alone; it applies
                // the same QR-code filter as the view model's size and index.
                adapter = TicketDetailAdapter(this@TicketDetailRootDialogFragment, it.first)
                if (currentItem != it.second) {
                    currentItem = it.second
                }
            }

            requireView().findViewById<DotsView>(R.id.dots).apply {
                count = viewModel.size
                maxDotsShow = viewModel.size
                goToPosition(it.second, false)
            }
            // Resets the flag so the next currentIndex update after new data snaps the dots
            // instead of animating.
            initial = true
        }
        viewModel.currentIndex.observe(viewLifecycleOwner) {
            requireView().findViewById<AppCompatTextView>(R.id.counter)?.text =
                "SCAN THIS TICKET(${it + 1}/${viewModel.size})"
            requireView().findViewById<DotsView>(R.id.dots)?.apply {
                goToPosition(it, !initial)
            }
            // Later index changes, such as swipes, animate the dots.
            if (initial) initial = false
        }
    }

}
