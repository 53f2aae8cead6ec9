/*
 * Shows a contact form with an email, a phone number and a question, tints its send button with
 * the brand's main color, and hands the input to ContactViewModel. onViewCreated sets things up in
 * a fixed order: first the toolbar and button color, then the click listener, then LiveData
 * observers that fill the email field and show error messages. The click handler calls validate
 * first and calls sendToServer only when validate returns true.
 */
package com.syrato.ppssdk.presentation.contact

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.displayMessage
import com.syrato.ppssdk.presentation.BaseFragment
import com.syrato.ppssdk.views.PPSToolbar

internal class ContactFragment: BaseFragment() {

    private val viewModel: ContactViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.pps_sdk_fragment_contact_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupListeners()
        setupViewModel()
    }

    private fun setupView() {
        requireView().findViewById<PPSToolbar>(R.id.toolbar).onLeftClick {
            activity?.onBackPressed()
        }
        requireView().findViewById<PPSToolbar>(R.id.toolbar).showBackButton = true
        requireView().findViewById<PPSToolbar>(R.id.toolbar).hideCartButton = true

        // The lookup is nullable, so tinting is skipped if the layout has no send_button.
        // setupListeners looks up the same id without a null check.
        val sendButton = requireView().findViewById<AppCompatTextView?>(R.id.send_button)
        val mainColor = PPSSDK.brand.mainColor
        sendButton?.let {
            ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(mainColor))
        }
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.send_button).setOnClickListener {
            val email = requireView().findViewById<AppCompatTextView>(R.id.email).text.toString()
            val phoneNumber = requireView().findViewById<AppCompatEditText>(R.id.phone).text.toString()
            val question = requireView().findViewById<AppCompatEditText>(R.id.contact_info).text.toString()
            if (viewModel.validate(email, phoneNumber, question)) {
                viewModel.sendToServer(email, phoneNumber, question)
            }
        }
    }

    private fun setupViewModel() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so it
        // never writes into a view that is gone.
        viewModel.email.observe(viewLifecycleOwner) {
            requireView().findViewById<AppCompatTextView>(R.id.email)
                .text = it
        }
        viewModel.error.observe(viewLifecycleOwner) {
            this@ContactFragment.displayMessage(it)
        }
    }
}
