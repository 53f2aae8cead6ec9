/*
 * Shows the fetched locations in a list, lets the user tap one to select it, and then either saves
 * or discards that choice. The view model's locations feed the adapter, and each tap goes through
 * selectLocation, which updates the global selection. Going back restores the selection held when
 * the view model was created, while saving stores the current selected id first.
 */
package com.syrato.ppssdk.presentation.locations.list

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.presentation.locations.goBack
import kotlinx.android.synthetic.main.pps_sdk_fragment_location_list.*

class LocationListFragment : Fragment() {

    private val viewModel: LocationListViewModel by viewModels()
    private val adapter = LocationListAdapter { location ->
        val (oldIndex, newIndex) = viewModel.selectLocation(location)
        recycler.adapter?.notifyItemChanged(oldIndex)
        recycler.adapter?.notifyItemChanged(newIndex)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.pps_sdk_fragment_location_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupListeners()
        setupViewModel()
    }

    private fun setupView() {
        saveButton?.apply {
            val mainColor = PPSSDK.brand.mainColor
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(mainColor))
        }
        val mainColor = PPSSDK.brand.mainColor
        goBackButton?.setTextColor(mainColor)
    }

    private fun setupListeners() {
        recycler.adapter = adapter
        goBackButton.setOnClickListener {
            // Undoes any taps made on this screen before leaving.
            viewModel.resetSelection()
            goBack(true)
        }
        saveButton.setOnClickListener {
            viewModel.saveLocation(activity)
            goBack(true)
        }
    }

    private fun setupViewModel() {
        // Each emission replaces the whole array, which makes the adapter redraw every row.
        viewModel.locations.observe(viewLifecycleOwner) { locations -> adapter.data = locations }
        viewModel.error.observe(viewLifecycleOwner) { message -> displayMessage(message) }
    }
}
