/*
 * Shows the outcome of a refund claim. The layout starts in a progress state tinted with the
 * brand's main color. Observing the view model's result and error streams then switches it to a
 * success or failure display and logs the refund status to analytics. The close button dismisses
 * the screen, and the view model is built from the fragment arguments, or from an empty Bundle
 * when none are set.
 */
package com.syrato.ppssdk.presentation.refund.confirmation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.presentation.refund.dismiss
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.view_models.providers.RefundConfirmationViewModelProvider
import com.syrato.ppssdk.views.LoadingImageView

internal class RefundConfirmationFragment: Fragment() {

    /**
     * Created lazily on first access, which happens in setupViewModels; the provider passes the
     * arguments on for the view model to parse.
     */
    private val viewModel: RefundConfirmationViewModel by viewModels { RefundConfirmationViewModelProvider(arguments ?: Bundle()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.pps_sdk_fragment_refund_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logScreen(this)

        setupView()
        setupListener()
        // Runs after setupView so the progress indicator is prepared before a cached result or
        // error replaces its state.
        setupViewModels()
    }

    private fun setupView() {
        val color = PPSSDK.brand.mainColor
        // The safe-call lookups skip tinting when the layout lacks these views.
        requireView().findViewById<AppCompatTextView?>(R.id.close_button)?.run {
            setTextColor(color)
        }
        requireView().findViewById<AppCompatTextView?>(R.id.message)?.run {
            setTextColor(color)
        }
        requireView().findViewById<LoadingImageView>(R.id.progress).run {
            setupProgress()
        }
    }

    private fun setupListener() {
        requireView().findViewById<AppCompatTextView>(R.id.close_button).setOnClickListener { dismiss() }
    }

    private fun setupViewModels() {
        viewModel.result.observe(viewLifecycleOwner) {
            // Only true triggers success; a failure never emits here and arrives through error
            // instead.
            if(it) setupSuccess()
        }
        viewModel.error.observe(viewLifecycleOwner) {
            // Null or blank messages are ignored, so the failure display appears only with
            // non-empty text for the info view.
            if (!it.isNullOrBlank()) setupError(it)
        }
    }

    private fun setupSuccess() {
        Analytics.log(FirebaseEventLog.RefundStatus(true))
        requireView().findViewById<LoadingImageView>(R.id.progress).run {
            setupSuccess()
        }
        requireView().findViewById<AppCompatTextView>(R.id.message).run {
            setText(R.string.pps_sdk_Refund_Claim_Sent)
        }
    }

    private fun setupError(msg: String) {
        Analytics.log(FirebaseEventLog.RefundStatus(false))
        requireView().findViewById<LoadingImageView>(R.id.progress).run {
            setupFailure()
        }
        requireView().findViewById<AppCompatTextView>(R.id.message).run {
            setText(R.string.pps_Sdk_Refund_Error)
        }
        requireView().findViewById<AppCompatTextView>(R.id.info).run {
            text = msg
        }
    }
}
