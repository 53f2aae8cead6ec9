/*
 * Shows a feedback form with a topic spinner and a text field, tinted with the brand's main color,
 * and hands the input to FeedbackViewModel. onViewCreated logs the screen, then tints the views,
 * attaches click listeners and observes the view model. Observer setup ends by loading topics,
 * which the topics LiveData then puts into the spinner. On send, the view model checks the
 * selected position and the text. A failed check comes back through the error LiveData as a
 * message, while a passing one shows progress, then a snackbar, and pops the back stack.
 */
package com.syrato.ppssdk.presentation.feedback

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import com.google.android.material.snackbar.Snackbar
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.extensions.hideKeyboard
import com.syrato.ppssdk.extensions.hideProgress
import com.syrato.ppssdk.extensions.showProgress
import com.syrato.ppssdk.presentation.BaseFragment
import com.syrato.ppssdk.utils.analytics.Analytics

class FeedbackFragment : BaseFragment() {
    /**
     * viewModels() scopes the view model to this fragment, so its topics and error LiveData
     * outlive configuration changes while the fragment stays.
     */
    internal val viewModel: FeedbackViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.pps_sdk_fragment_feedback, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logScreen(this)

        setupView()
        setupListeners()
        // Runs last; its loadTopics call fills the spinner that setupView has already tinted.
        setupViewModel()
    }

    private fun setupView() {
        val send = requireView().findViewById<AppCompatTextView>(R.id.send_feedback_btn)
        val sendBgTint = PPSSDK.brand.mainColor
        send?.let {
            ViewCompat.setBackgroundTintList(send, ColorStateList.valueOf(sendBgTint))
        }
        val topic = requireView().findViewById<AppCompatSpinner>(R.id.topic)
        val color = PPSSDK.brand.mainColor
        topic?.let {
            // Pressed state uses the brand color with 20% less alpha
            ViewCompat.setBackgroundTintList(topic, ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_pressed),
                    intArrayOf(android.R.attr.state_pressed)
                ),
                intArrayOf(
                    color,
                    Color.argb(
                        Color.alpha(color) - (Color.alpha(color) * 0.2f).toInt(),
                        Color.red(color),
                        Color.green(color),
                        Color.blue(color)
                    )
                )
            ))
        }
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener { view ->
            hideKeyboard()
            Navigation.findNavController(view).popBackStack()
        }

        requireView().findViewById<AppCompatTextView>(R.id.send_feedback_btn).setOnClickListener { view ->
            hideKeyboard()
            // selectedItemPosition is -1 when nothing is selected, for example with an empty topic
            // list, and validate's getOrNull turns that into a rejected null topic.
            val topicNumber = requireView().findViewById<AppCompatSpinner>(R.id.topic).selectedItemPosition
            val feedback = requireView().findViewById<AppCompatEditText>(R.id.feedback_et)?.text?.toString()

            // A failed check only posts to the error LiveData, so no progress indicator is shown
            // on that path.
            if (viewModel.validate(topicNumber, feedback)) {
                showProgress()
                viewModel.sendFeedback(topicNumber, feedback) {
                    hideProgress()
                    // The qualified fragment view is the root, not the clicked view parameter; if
                    // it is null because the view is gone, the snackbar and navigation are
                    // skipped.
                    this@FeedbackFragment.view?.let {
                        Snackbar.make(it, "Thank you for your feedback.", Snackbar.LENGTH_LONG).show()
                        Navigation.findNavController(view).popBackStack()
                    }
                }
            }
        }
    }

    private fun setupViewModel() {
        viewModel.topics.observe(viewLifecycleOwner) { data ->
            val arrayAdapter = ArrayAdapter(requireContext(), R.layout.pps_sdk_cell_feedback, R.id.text, data ?: arrayOf())
            requireView().findViewById<AppCompatSpinner>(R.id.topic).adapter = arrayAdapter
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->
            hideProgress()
            displayMessage(error)
        }

        // A null context makes loadTopics post an empty list.
        viewModel.loadTopics(context)
    }
}
