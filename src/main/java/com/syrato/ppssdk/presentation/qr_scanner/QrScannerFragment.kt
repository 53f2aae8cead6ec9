/*
 * Shows a frameless dialog that tracks a QR scan sent to a web service. A broadcast receiver,
 * registered only between onResume and onPause, passes each scanned code to the fragment-scoped
 * view model, whose qrCode setter decides whether to start a request. The view model publishes
 * status changes through qrStatus. The observer attached in onViewCreated then swaps the loader
 * icon and the info, status and error texts to match.
 */
package com.syrato.ppssdk.presentation.qr_scanner

import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.QR_INIT
import com.syrato.ppssdk.utils.QR_READ
import com.syrato.ppssdk.utils.QR_WS_FAIL
import com.syrato.ppssdk.utils.QR_WS_SUCCESS
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.qr_scanner.BarCodeReceiver
import com.syrato.ppssdk.views.LoadingImageView

class QrScannerFragment() : DialogFragment() {

    /**
     * Scoped to this fragment by viewModels(), so the scan status survives a configuration change.
     */
    internal val viewModel: QrScannerViewModel by viewModels()

    /**
     * Built lazily once, so onResume and onPause register and unregister the same instance, and
     * each received code goes straight into the view model's qrCode setter.
     */
    private val barCodeReceiver: BarCodeReceiver by lazy {
        BarCodeReceiver().apply {
            listener = { viewModel.qrCode = it }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.TicketingSdkLoginDialogTheme)
    }

    override fun onResume() {
        super.onResume()
        // Pairs with onPause, so broadcasts with QR_ACTION reach the view model only while the
        // dialog is in the foreground.
        activity?.registerReceiver(barCodeReceiver, IntentFilter(BarCodeReceiver.QR_ACTION))
    }

    override fun onPause() {
        super.onPause()
        activity?.unregisterReceiver(barCodeReceiver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pps_sdk_fragment_qr_scanner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are prepared before the status observer is attached, and the observer then
        // overwrites them with the branch for the current status.
        Analytics.logScreen(this)
        setupViews()
        setupViewModel()
    }

    /**
     * Shows a new QrScannerFragment on the activity's fragment manager under the tag
     * QR_Scanner_Dialog, and a null activity shows nothing.
     */
    fun show(activity: FragmentActivity?) {
        activity?.let {
            QrScannerFragment().show(it.supportFragmentManager, "QR_Scanner_Dialog")
        }
    }

    fun show(fragment: Fragment?) {
        fragment?.let {
            // Uses the fragment manager that holds the given fragment, so the dialog is added next
            // to that fragment.
            it.parentFragmentManager?.let { manager ->
                QrScannerFragment().show(manager, "QR_Scanner_Dialog")
            }
        }
    }

    private fun setupViews() {
        // Uses the same icon and colour as the QR_INIT branch, so the dialog looks idle before the
        // first status arrives.
        requireView().findViewById<LoadingImageView>(R.id.loader).setupSuccess(
            R.drawable.pps_sdk_scan,
            R.color.pps_sdk_green_light
        )
        requireView().findViewById<AppCompatImageView>(R.id.back_btn).setOnClickListener {
            dismiss()
        }
    }

    // Status codes: 0 idle, 1 scanning, 3 success, 4 failure
    private fun setupViewModel() {
        // Nothing is observed when the fragment is detached from its activity.
        if (activity != null) {
            viewModel.qrStatus.observe(viewLifecycleOwner) {
                // The secondary status line appears only once the web service has answered,
                // whether with success or failure.
                requireView().findViewById<AppCompatTextView>(R.id.scanner_status_scan_info_text).visibility =
                    if (it == QR_WS_SUCCESS || it == QR_WS_FAIL)
                        View.VISIBLE else View.GONE

                requireView().findViewById<AppCompatTextView>(R.id.scanner_error_text).visibility =
                    if (it == QR_WS_FAIL)
                        View.VISIBLE else View.GONE

                when (it) {
                    QR_INIT -> {
                        requireView().findViewById<LoadingImageView>(R.id.loader).setupSuccess(
                            R.drawable.pps_sdk_scan,
                            R.color.pps_sdk_green_light
                        )
                        requireView().findViewById<AppCompatTextView>(R.id.scanner_info_text).text =
                            getString(R.string.pps_sdk_scanning_info)
                    }
                    // A code was read and the request is running, so progress starts at zero.
                    QR_READ -> {
                        requireView().findViewById<LoadingImageView>(R.id.loader)
                            .setupProgress(
                                R.drawable.pps_sdk_scan,
                                R.color.pps_sdk_green_light,
                                0f
                            )
                        requireView().findViewById<AppCompatTextView>(R.id.scanner_info_text).text =
                            getString(R.string.pps_sdk_scanning_in_progress)
                    }
                    QR_WS_SUCCESS -> {
                        requireView().findViewById<LoadingImageView>(R.id.loader).setupSuccess(
                            R.drawable.pps_sdk_scan,
                            R.color.pps_sdk_green_light
                        )
                        requireView().findViewById<AppCompatTextView>(R.id.scanner_info_text).text =
                            getString(R.string.pps_sdk_scanning_success)
                        requireView().findViewById<AppCompatTextView>(R.id.scanner_status_scan_info_text).text =
                            getString(R.string.pps_sdk_next_scan_info)
                    }
                    else -> {
                        // Reached for QR_WS_FAIL and for any status not matched above.
                        requireView().findViewById<LoadingImageView>(R.id.loader)
                            .setupFailure(R.drawable.pps_sdk_scan)
                        requireView().findViewById<AppCompatTextView>(R.id.scanner_info_text).text =
                            getString(R.string.pps_sdk_scanning_failure)
                        // The error text comes from the view model's error LiveData, observed with
                        // the view's lifecycle so that updates stop when the view is destroyed.
                        viewModel.error.observe(viewLifecycleOwner) { text ->
                            requireView().findViewById<AppCompatTextView>(R.id.scanner_error_text).text =
                                text
                        }
                    }
                }
            }
        }
    }
}
