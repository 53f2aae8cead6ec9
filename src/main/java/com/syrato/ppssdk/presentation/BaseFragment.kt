package com.syrato.ppssdk.presentation

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.presentation.login.LoginRootFragment

/**
 * A screen that can ask for log-in. LoginRootFragment reports back through onActivityResult:
 * success calls refreshAfterLogin, a closed dialog refreshAfterGoBack.
 */
open class BaseFragment : Fragment() {

    open fun refreshAfterLogin() {}

    open fun refreshAfterGoBack() {}

    /**
     * Opens the log-in dialog when no user is logged in.
     */
    fun showLoginIfNeeded() {
        if (!PPSSDK.userManager.isLoggedIn()) {
            LoginRootFragment().show(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LoginRootFragment.SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) refreshAfterLogin() else refreshAfterGoBack()
        }
    }
}
