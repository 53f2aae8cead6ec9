/*
 * Shows the location screens inside a dialog whose navigation graph starts on the screen chosen by
 * the "initScreen" argument. onViewCreated sets up that graph first and then plays the enter
 * animation once the first layout pass is done. Child screens call showProgress, hideProgress,
 * hideKeyboard and dismiss on it through the Fragment extensions. show attaches the dialog under
 * the calling fragment's child fragment manager.
 */
package com.syrato.ppssdk.presentation.locations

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
import androidx.navigation.fragment.NavHostFragment
import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.BaseRootDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// A default listener, so the system can re-create the dialog; a re-created one tells no caller.
class LocationRootDialogFragment(onDismissListener: () -> Unit = {}) : BaseRootDialogFragment(onDismissListener) {

    // Values for "initScreen". Any other value, or no arguments at all, keeps the start
    // destination declared in the graph.
    companion object {
        const val DETAILS = 1
        const val LIST = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.TicketingSdkLocationDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pps_sdk_dialog_root_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout must hold a NavHostFragment with this id, or the cast throws.
        val navHost = childFragmentManager.findFragmentById(R.id.location_nav_host_fragment)
                as NavHostFragment

        val navController = navHost.navController
        val navInflater = navController.navInflater

        // The start destination depends on the screen requested in the arguments
        when (arguments?.getInt("initScreen")) {
            DETAILS -> {
                val graph = navInflater.inflate(R.navigation.pps_sdk_location_navigation)
                graph.setStartDestination(R.id.locationDetailsFragment)

                // The graph is set without the arguments, so here the details screen gets none,
                // unlike the LIST and default branches.
                navHost.navController.setGraph(graph)
            }
            LIST -> {
                val graph = navInflater.inflate(R.navigation.pps_sdk_location_navigation)

                graph.setStartDestination(R.id.locationListFragment)

                // The arguments go on to the list screen as its start arguments.
                navHost.navController.setGraph(graph, arguments)
            }
            else -> {
                // This uses the start destination declared in the navigation XML and passes the
                // arguments on.
                navHost.navController.setGraph(
                    R.navigation.pps_sdk_location_navigation,
                    arguments
                )
            }
        }

        // Run the enter animation once the first layout pass is done
        view.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the animation plays only once and not on
                // every later layout pass.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // If content is null, no enter animation runs.
                content?.startAnimation(enterAnimation)
            }
        })
    }

    fun show(fragment: Fragment) {
        // Using the caller's child fragment manager ties the dialog to that fragment's lifecycle.
        show(fragment.childFragmentManager, "Location_Dialog_root")
    }

    fun showProgress() {
        // This posts to the main thread, so callers on any thread can use it. It still needs the
        // view to exist when the coroutine runs, because view!! throws otherwise.
        lifecycleScope.launch(Dispatchers.Main) {
            val layout = view!!.findViewById<FrameLayout>(R.id.progress_view)
            layout.visibility = View.VISIBLE
        }
    }

    fun hideProgress() {
        lifecycleScope.launch(Dispatchers.Main) {
            val layout = view!!.findViewById<FrameLayout>(R.id.progress_view)
            // GONE also takes the progress overlay out of the layout, not just out of sight.
            layout.visibility = View.GONE
        }
    }

    // This hides the soft keyboard using the dialog view's window token. It does nothing when the
    // context or view is null.
    fun hideKeyboard() {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let { manager ->
            view?.let { manager.hideSoftInputFromWindow(it.windowToken, 0) }
        }
    }

    fun dismiss(animation: Boolean) {
        // With animation, only the exit animation starts here; super.dismiss() runs at once only
        // when content is null. Without animation, the dialog closes immediately.
        if (animation) {
            content?.startAnimation(exitAnimation) ?: super.dismiss()
        } else {
            super.dismiss()
        }
    }

}
