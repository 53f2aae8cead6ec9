/*
 * Shows one section's products in a vertical list, taking the section id from the fragment
 * arguments in onCreate, before anything reads the view model, whose factory needs that id.
 * onViewCreated sets up the toolbar, the listeners and the observers in that order. The view
 * model's data fills the title and the list, and its error shows a message. Either one hides the
 * progress shown at setup. Tapping a DetailModel item opens its event detail screen with the item
 * attached.
 */
package com.syrato.ppssdk.presentation.main_screen.section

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
import com.syrato.ppssdk.models.main.MainSection
import com.syrato.ppssdk.models.third_party.DetailModel
import com.syrato.ppssdk.presentation.main_screen.adapter.MainScreenEventsAdapter
import com.syrato.ppssdk.utils.VERTICAL
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.view_models.providers.SectionViewModelFactory
import com.syrato.ppssdk.views.PPSToolbar

class SectionFragment : Fragment() {

    private lateinit var sectionId: String

    /**
     * Created on first access, which happens in setupViewModels after onCreate has set sectionId;
     * reading it earlier would throw because the lateinit field is still unset.
     */
    private val viewModel: SectionViewModel by viewModels {
        SectionViewModelFactory(sectionId)
    }

    private val adapter: MainScreenEventsAdapter by lazy {
        // The list starts empty, and clicks on items that are not a DetailModel do nothing.
        MainScreenEventsAdapter(VERTICAL, true, emptyList()) { item ->
            if (item is DetailModel)
                navigateTo(
                    SectionFragmentDirections.actionSectionFragmentToEventDetailFragment(item.id).setItem(item)
                )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments an empty Bundle is passed, so the generated args class, not a null
        // check, decides how a missing sectionId is handled.
        sectionId = SectionFragmentArgs.fromBundle(arguments ?: Bundle()).sectionId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.pps_sdk_fragment_section, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupListeners()
        setupViewModels()
    }

    private fun setupView() {
        Analytics.logScreen(this)
        Analytics.log(FirebaseEventLog.EventList())
        requireView().findViewById<PPSToolbar>(R.id.toolbar).showBackButton = true
        requireView().findViewById<PPSToolbar>(R.id.toolbar).locationName = (
            PPSSDK.brand.location
        )
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
    }

    private fun setupListeners() {
        requireView().findViewById<PPSToolbar>(R.id.toolbar).onLeftButtonClick = {
            activity?.onBackPressed()
        }
        // The dialog's callback reads PPSSDK.brand.location again, so the toolbar label follows
        // any location change made there.
        requireView().findViewById<PPSToolbar>(R.id.toolbar).onLocationClick {
            displayLocationDialog {
                requireView().findViewById<PPSToolbar>(R.id.toolbar).locationName = (
                    PPSSDK.brand.location
                )
            }
        }
    }

    private fun setupViewModels() {
        // The progress stays visible until a section or an error arrives.
        showProgress()
        // The observers are tied to viewLifecycleOwner, so they stop once the view is destroyed
        // and requireView is only reached while a view exists.
        viewModel.data.observe(viewLifecycleOwner, { section ->
            Analytics.log(FirebaseEventLog.SeeAll(section.name))
            requireView().findViewById<AppCompatTextView>(R.id.section_name).text = section.name
            adapter.setNewData(section.products)
            hideProgress()
        })
        viewModel.error.observe(viewLifecycleOwner, {
            hideProgress()
            displayMessage(it)
        })
    }
}
