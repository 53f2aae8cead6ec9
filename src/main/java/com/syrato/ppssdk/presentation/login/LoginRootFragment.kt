/*
 * Hosts the login navigation graph in a frameless dialog and reports the login outcome to a target
 * fragment as an activity result. The start screen and an optional email come from the arguments
 * when the view is created. The result is sent at most once, guarded by _resultSend: either by
 * dismissWithResult or, as a fallback, when the dialog is dismissed.
 */
package com.syrato.ppssdk.presentation.login

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgument
import androidx.navigation.fragment.NavHostFragment
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.BaseRootDialogFragment
import kotlinx.coroutines.launch

class LoginRootFragment : BaseRootDialogFragment({}) {

    // Set only by dismissWithResult once it has delivered a result, so that onDismiss does not
    // send a second one.
    private var _resultSend: Boolean = false
    // Stays false unless dismissWithResult sets it, so a plain dismissal reports RESULT_CANCELED.
    private var _success: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_FRAME, R.style.TicketingSdkLoginDialogTheme)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.pps_sdk_fragment_login_root,
        container,
        false
    )


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavStartFragment()

        // Waits for the first layout so the enter animation runs on measured content; the listener
        // removes itself so it fires only once.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                content?.startAnimation(enterAnimation)
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // This fallback runs only when no result was sent yet.
        if (!_resultSend && targetFragment != null) {
            targetFragment?.onActivityResult(targetRequestCode, if (_success) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        }
    }

    fun show(fragment: Fragment?) {
        fragment?.let { f ->
            f.parentFragmentManager ?: return
            // The target gets the result under request code SIGN_IN, which is 100.
            setTargetFragment(f, SIGN_IN)

            show(f.parentFragmentManager, "Login_Dialog")
        }
    }

    fun dismissWithResult(success: Boolean) {
        _success = success

        if (!_resultSend && targetFragment != null) {
            _resultSend = true
            targetFragment?.onActivityResult(targetRequestCode, if (_success) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        }

        // With no content view the dialog is dismissed at once; otherwise only the exit animation
        // is started here.
        content?.startAnimation(exitAnimation) ?: dismiss()
    }

    fun showProgress() {
        // Launched on lifecycleScope, whose dispatcher is the main thread, so the change is
        // cancelled once the lifecycle is destroyed.
        lifecycleScope.launch {
            requireView().findViewById<FrameLayout>(R.id.progress_view).visibility = View.VISIBLE
        }
    }

    fun hideProgress() {
        // requireView throws if the fragment has no view at this point.
        requireView().findViewById<FrameLayout>(R.id.progress_view).visibility = View.GONE
    }

    fun hideKeyboard() {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let { manager ->
            view?.let { manager.hideSoftInputFromWindow(it.windowToken, 0) }
        }
    }

    private fun updateNavStartFragment() {
        val navHost = childFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHost.navController
        val navGraph = navController.navInflater.inflate(R.navigation.pps_sdk_login_navigation)
        // A missing argument falls back to SIGN_IN; a value other than 100 or 101 matches no
        // branch and keeps the graph's own start destination.
        val startScreen = arguments?.getInt(ARG_START_SCREEN) ?: SIGN_IN
        when (startScreen) {
            SIGN_IN -> {
                navGraph.setStartDestination(R.id.ticketingSdkSignInFragment)
            }
            FORGOT_PASSWORD -> {
                navGraph.setStartDestination(R.id.ticketingSdkForgotPasswordFragment)
                // Passes the email as the default argument of the forgot-password screen, or an
                // empty string if none was given.
                val email = arguments?.getString(ARG_EMAIL) ?: ""
                navGraph.addArgument(ARG_EMAIL, NavArgument.Builder().setDefaultValue(email).build())
            }
        }

        // The graph is assigned only after it is configured, because setting it opens its start
        // destination.
        navHost.navController.graph = navGraph
    }

    companion object {
        const val ARG_START_SCREEN = "start_screen"
        const val ARG_EMAIL = "email"
        const val REQUEST_CODE = 100
        const val FORGOT_PASSWORD = 101
        const val SIGN_IN = 100
    }
}
