package com.syrato.ppssdk.presentation.login

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/**
 * Assumes LoginRootFragment is the grandparent; otherwise these helpers do nothing.
 */
internal abstract class LoginNestedFragment : Fragment() {

    protected fun goBack() {
        // The keyboard is hidden before popping, so it does not linger over the previous screen.
        hideKeyboard()

        // Try to pop back first
        if (findNavController().popBackStack().not()) {
            // If there is nothing to pop back, dismiss the login root with a failed result
            (parentFragment?.parentFragment as? LoginRootFragment)?.dismissWithResult(false)
        }
    }

    protected fun dismissWithSuccess() {
        (parentFragment?.parentFragment as? LoginRootFragment)?.dismissWithResult(true)
    }

    fun showProgress () {
        (parentFragment?.parentFragment as? LoginRootFragment)?.showProgress()
    }

    fun hideProgress () {
        (parentFragment?.parentFragment as? LoginRootFragment)?.hideProgress()
    }

    fun hideKeyboard () {
        (parentFragment?.parentFragment as? LoginRootFragment)?.hideKeyboard()
    }

}
