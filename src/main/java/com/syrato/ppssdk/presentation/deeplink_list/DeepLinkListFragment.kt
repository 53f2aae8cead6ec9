/*
 * Shows the products for one event taken from the navigation arguments, as a list or, when there
 * is exactly one, by going straight to the event detail screen. onViewCreated runs view setup,
 * listeners and then the ViewModel observers. Setup shows a progress indicator, and the data and
 * error observers hide it again. Tapping a DetailModel row opens the event detail with that item
 * attached.
 */
package com.syrato.ppssdk.presentation.deeplink_list

import android.content.res.Resources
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
import com.syrato.ppssdk.extensions.displayLocationDialog
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.extensions.hideProgress
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.extensions.showProgress
import com.syrato.ppssdk.models.third_party.DetailModel
import com.syrato.ppssdk.utils.view_models.providers.DeepLinkViewModelFactory
import com.syrato.ppssdk.views.PPSToolbar

class DeepLinkListFragment : Fragment() {

    /**
     * The ViewModel factory gets the fragment's arguments, or an empty Bundle when none were set.
     */
    private val viewModel: DeepLinkViewModel by viewModels {
        DeepLinkViewModelFactory(arguments ?: Bundle())
    }

    /**
     * Created on first use, when setupView attaches it to the list, so the click callback can use
     * the fragment's navigation.
     */
    private val adapter: DeepLinkAdapter by lazy {
        DeepLinkAdapter {
            // Only DetailModel rows navigate; taps on any other item type do nothing.
            when (it) {
                is DetailModel -> {
                    navigateTo(
                        DeepLinkListFragmentDirections.actionDeepLinkListFragmentToEventDetailFragment(
                            it.id
                        ).apply {
                            // Passes the whole clicked model along with its id, so the detail
                            // screen gets the item itself and not just the key.
                            setItem(it)
                        }
                    )
                }

                else -> {

                }
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.pps_sdk_fragment_section, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView(view)

        setupListeners()

        setupViewModel()
    }

    private fun setupView(parent: View?) {
        parent?.setBackgroundColor(PPSSDK.brand.bgColor)
        // Converts 6 dp to pixels with the system display density, truncating (density 2.75 gives
        // 16 px), and keeps the existing top and bottom padding.
        requireView().findViewById<RecyclerView>(R.id.list).let {
            // 6dp horizontal padding
            it.setPadding(
                (Resources.getSystem().displayMetrics.density * 6).toInt(),
                it.paddingTop,
                (Resources.getSystem().displayMetrics.density * 6).toInt(),
                it.paddingBottom
            )
        }
        requireView().findViewById<PPSToolbar>(R.id.toolbar).showBackButton = true
        requireView().findViewById<PPSToolbar>(R.id.toolbar).locationName = PPSSDK.brand.location
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        // Stays visible until the first data or error value reaches the observers set up in
        // setupViewModel.
        showProgress()
    }

    private fun setupListeners() {
        requireView().findViewById<PPSToolbar>(R.id.toolbar).onLeftButtonClick = {
            activity?.onBackPressed()
        }
        requireView().findViewById<PPSToolbar>(R.id.toolbar).onLocationClick {
            // When the dialog's callback runs, the toolbar label is read again from
            // PPSSDK.brand.location.
            displayLocationDialog {
                requireView().findViewById<PPSToolbar>(R.id.toolbar).locationName = PPSSDK.brand.location
            }
        }
    }

    private fun setupViewModel() {
        viewModel.data.observe(viewLifecycleOwner) { list ->
            if (list.size == 1) {
                navigateTo(
                    DeepLinkListFragmentDirections.actionDeepLinkListFragmentToEventDetailFragment2(
                        list[0].id
                    ).apply {
                        setItem((list[0] as DetailModel))
                    }
                )
            } else {
                adapter.data = list
            }
            hideProgress()
        }
        // An error only hides progress and shows the message; whatever the list already shows
        // stays as it is.
        viewModel.error.observe(viewLifecycleOwner) {
            hideProgress()
            displayMessage(it)
        }
        viewModel.title.observe(viewLifecycleOwner) { title ->
            requireView().findViewById<AppCompatTextView>(R.id.section_name).text = title
        }
    }

}
