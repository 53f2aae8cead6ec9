/*
 * Hosts the refund flow as a dialog wrapping a NavHostFragment and picks the start screen from the
 * "initScreen" argument: 1 opens the partial-refund screen with the order and selected products, 2
 * opens the full-refund screen with the order, and any other value uses the graph's own start with
 * the raw arguments. Child screens call back through the RefundExtensions helpers to toggle the
 * progress overlay, hide the keyboard or dismiss. The enter animation runs after the first layout
 * pass.
 */
package com.syrato.ppssdk.presentation.refund

import android.content.Context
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
import com.syrato.ppssdk.presentation.refund.full_refund.RefundFullFragmentArgs
import com.syrato.ppssdk.presentation.refund.partial_refund.RefundPartialFragmentArgs
import com.syrato.ppssdk.utils.BaseRootDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// A default listener, so the system can re-create the dialog; a re-created one tells no caller.
class RefundsRootDialogFragment(
    onDismissListener: () -> Unit = {}
) : BaseRootDialogFragment(onDismissListener) {

    // setStyle has to run here, before the dialog is created, for the no-title style and theme to
    // apply.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_TITLE, R.style.TicketingSdkRefundsDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.pps_sdk_dialog_refunds_root, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The nav host is declared in this dialog's layout, so each refund screen's parent is the
        // nav host and its grandparent is this dialog.
        val navHostFragment =
            childFragmentManager.findFragmentById(R.id.refund_nav_host_fragment) as NavHostFragment

        // getInt returns 0 when the key is absent, and the safe call gives null when there are no
        // arguments, so both cases reach the else branch.
        when (arguments?.getInt("initScreen")) {
            PARTIAL_SCREEN -> navHostFragment.navController.apply {
                val inflater = navInflater
                val graph = inflater.inflate(R.navigation.pps_sdk_refunds_navigation)
                val args = RefundPartialFragmentArgs.fromBundle(arguments ?: Bundle())
                // Values read from the dialog arguments become graph-level defaults, so the start
                // destination receives them without a start bundle being passed.
                graph.addArgument(
                    "order",
                    NavArgument.Builder().setDefaultValue(args.order).build()
                )
                graph.addArgument(
                    "selectedProducts",
                    NavArgument.Builder().setDefaultValue(args.selectedProducts).build()
                )
                // The start destination is changed on the inflated graph before it is set on the
                // controller, because assigning the graph navigates to its start screen at once.
                graph.setStartDestination(R.id.refundPartialFragment)
                navHostFragment.navController.graph = graph
            }

            FULL_SCREEN -> navHostFragment.navController.apply {
                val inflater = navInflater
                val graph = inflater.inflate(R.navigation.pps_sdk_refunds_navigation)
                val args = RefundFullFragmentArgs.fromBundle(arguments ?: Bundle())
                graph.addArgument(
                    "order",
                    NavArgument.Builder().setDefaultValue(args.order).build()
                )
                graph.setStartDestination(R.id.refundFullFragment)
                navHostFragment.navController.graph = graph
            }

            else -> {
                // Keeps the graph's declared start destination and passes the dialog arguments on
                // unchanged as its start arguments.
                navHostFragment.navController.setGraph(
                    R.navigation.pps_sdk_refunds_navigation,
                    arguments
                )
            }
        }

        // Waiting for layout gives the content its size before animating, and the listener removes
        // itself so the animation runs once rather than on every later layout.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                content?.startAnimation(enterAnimation)
            }
        })
    }

    fun show(fragment: Fragment) {
        // Added to the given fragment's child fragment manager under a fixed tag.
        show(fragment.childFragmentManager, "RefundDetails_root")
    }

    fun showProgress() {
        // Posted on the main dispatcher, so callers on any thread can use it, and the block is
        // cancelled when the fragment's lifecycle is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            val progressView = requireView().findViewById<FrameLayout>(R.id.progress_view)
            progressView.visibility = View.VISIBLE
        }
    }

    fun hideProgress() {
        lifecycleScope.launch(Dispatchers.Main) {
            val progressView = requireView().findViewById<FrameLayout>(R.id.progress_view)
            // GONE also removes the overlay from layout, unlike INVISIBLE.
            progressView.visibility = View.GONE
        }
    }

    // Does nothing when the fragment has no context or no view. A flags value of 0 asks for no
    // special hide behaviour.
    fun hideKeyboard() {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let { imm ->
            view?.let { v ->
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
    }

    fun dismiss(animation: Boolean) {
        if (animation) {
            // startAnimation returns Unit, so the elvis branch calls super.dismiss() only when
            // content is null. Otherwise this method only starts the exit animation.
            content?.startAnimation(exitAnimation) ?: super.dismiss()
        } else {
            super.dismiss()
        }
    }

    // Matched against "initScreen" in onViewCreated. Neither value is 0, because 0 is what getInt
    // returns for a missing key.
    companion object {
        const val FULL_SCREEN = 2
        const val PARTIAL_SCREEN = 1
    }
}
