/*
 * Shows a search screen where typed text becomes the SearchViewModel query and the view model's
 * LiveData streams drive the result list, header count, empty message and progress spinner.
 * Tapping a result hides the keyboard and opens its detail screen, and settling the scroll on the
 * progress row requests the next page. Views are looked up with requireView(), so these setup
 * steps must run in onViewCreated after the view exists. Favorite changes from the shared favorite
 * manager are forwarded to the adapter too.
 */
package com.syrato.ppssdk.presentation.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.hideKeyboard
import com.syrato.ppssdk.extensions.navigateTo
import com.syrato.ppssdk.utils.KotlinScrollListener
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog

class SearchFragment : Fragment() {

    private val viewModel: SearchViewModel by viewModels()

    /**
     * The adapter is a field, so it lives as long as the fragment; its click callback passes the
     * tapped SearchModel's id as the navigation argument.
     */
    private val adapter = SearchAdapter { model ->
        hideKeyboard()
        val directions = SearchFragmentDirections.actionSearchFragmentToEventDetailFragment(model.id)
        navigateTo(directions)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pps_sdk_fragment_search_products, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logScreen(this)
        Analytics.log(FirebaseEventLog.SearchView())

        setupListeners()
        setupView()
        setupViewModel()
    }

    private fun setupView() {
        requireView().findViewById<AppCompatEditText>(R.id.search_bar).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty string, so the view model always gets a
                // non-null query.
                viewModel.changeQuery(s?.toString() ?: "")
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        requireView().findViewById<RecyclerView>(R.id.search_result).adapter = adapter

        // Once scrolling stops with the progress row in view, request the next page
        requireView().findViewById<RecyclerView>(R.id.search_result).addOnScrollListener(KotlinScrollListener({ recycler, state ->
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                // This cast requires the RecyclerView to use a LinearLayoutManager; any other
                // manager throws ClassCastException here.
                val layoutManager = recycler.layoutManager as LinearLayoutManager
                // findLastVisibleItemPosition returns -1 when no item is visible; maxOf turns that
                // into 0 before the adapter is asked for the view type.
                if (adapter.getItemViewType(maxOf(layoutManager.findLastVisibleItemPosition(), 0)) == R.layout.pps_sdk_row_progress) {
                    viewModel.loadNextPage()
                }
            }
        }))
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener {
            hideKeyboard()
            // If the fragment is detached, activity is null and the back press is skipped.
            activity?.onBackPressed()
        }
    }

    private fun setupViewModel() {
        viewModel.searchResult.observe(viewLifecycleOwner, {
            // Three results give "Search Results(3)", while an empty list gives plain "Search
            // Results".
            requireView().findViewById<AppCompatTextView>(R.id.header).text = "Search Results${if (it.isNotEmpty()) "(${it.size})" else ""}"
            adapter.data = it

            requireView().findViewById<AppCompatTextView>(R.id.not_found_text).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        })

        viewModel.showLoadMore.observe(viewLifecycleOwner, {
            adapter.showLoadMore = it
        })

        PPSSDK.favoriteManager.updatedFavorites.observe(viewLifecycleOwner, {
            // Empty updates are ignored, and the adapter receives only the ids of the updated
            // favorites.
            if (it.isNotEmpty()) {
                adapter.refreshFavorite(it.map { it.id }.toList())
            }
        })

        viewModel.error.observe(viewLifecycleOwner, {
            // Errors reuse the not-found text, which the next progress emission hides again.
            requireView().findViewById<AppCompatTextView>(R.id.not_found_text).visibility = View.VISIBLE
        })

        viewModel.progress.observe(viewLifecycleOwner, {
            // Every progress emission hides the not-found text, whether loading starts or stops.
            requireView().findViewById<AppCompatTextView>(R.id.not_found_text).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.progress_container).visibility = if (it) View.VISIBLE else View.GONE
        })
    }

}
