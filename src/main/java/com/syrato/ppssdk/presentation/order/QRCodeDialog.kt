/*
 * Decodes the QR image on an IO coroutine and brightens the host window so the code is easier to
 * scan. onActivityCreated saves the window's brightness and sets the maximum, and onDismiss writes
 * the saved value back before the fragment closes. These two steps work as a pair.
 */
package com.syrato.ppssdk.presentation.order

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows a QR code given as Base64 image bytes and raises the screen to full brightness while open.
 * The code travels in the arguments, so the system can re-create the dialog.
 */
internal class QRCodeDialog() : DialogFragment() {

    constructor(qrCode: String) : this() {
        arguments = Bundle().apply { putString("qrCode", qrCode) }
    }

    /**
     * If the argument is missing, this gives an empty string instead of throwing.
     */
    private val qrCode: String get() = requireArguments().getString("qrCode").orEmpty()

    /**
     * Holds the window value read in onActivityCreated; until then it is 0f.
     */
    private var previousBrightness = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logScreen(this)
        setStyle(STYLE_NO_TITLE, R.style.SelectTimeDialogStyle)
        Analytics.log(FirebaseEventLog.QrCode())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as? AppCompatActivity)?.apply {
            val attributes = window.attributes
            previousBrightness = attributes.screenBrightness
            // Window brightness runs from 0 to 1, so 1f is full brightness for this window only.
            attributes.screenBrightness = 1f
            window.attributes = attributes
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        (activity as? AppCompatActivity)?.apply {
            val attributes = window.attributes
            attributes.screenBrightness = previousBrightness
            window.attributes = attributes
        }

        super.onDismiss(dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pps_sdk_dialog_qr_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupListeners()
    }

    private fun setupView() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Decoding runs off the main thread. Invalid Base64 throws
            // here, and bytes that are not an image give a null bitmap, which leaves the view
            // empty.
            val bytes = Base64.decode(qrCode, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // View access must happen on the main thread. Because the coroutine lives in the view
            // lifecycle scope, it is cancelled if the view is destroyed first.
            withContext(Dispatchers.Main) {
                requireView().findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
            }
        }
    }

    private fun setupListeners() {
        // Tapping the image closes the dialog, which goes through onDismiss and restores the
        // brightness.
        requireView().findViewById<ImageView>(R.id.image).setOnClickListener {
            dismiss()
        }
    }
}
