/*
 * Fragment helpers for navigation, the host activity's progress indicator, hiding the keyboard,
 * launching other apps through implicit intents, showing the location dialog and observing
 * LiveData. Progress calls reach the activity only when it is a PPSMainActivity. LiveData is
 * observed against the view lifecycle, not the fragment's own.
 */
package com.syrato.ppssdk.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.model.LatLng
import com.syrato.ppssdk.presentation.PPSMainActivity
import com.syrato.ppssdk.presentation.locations.LocationRootDialogFragment

/**
 * findNavController throws IllegalStateException if the fragment isn't hosted in a NavHost.
 */
fun Fragment.navigateTo(
        direction: NavDirections,
        navOptions: NavOptions? = null
) {
    if (navOptions != null) {
        findNavController().navigate(direction, navOptions)
    } else {
        findNavController().navigate(direction)
    }
}

fun Fragment.showProgress() {
    // Under any other host activity this does nothing.
    if (activity is PPSMainActivity) {
        (activity as PPSMainActivity).showProgress()
    }
}

fun Fragment.hideProgress() {
    if (activity is PPSMainActivity) {
        (activity as PPSMainActivity).hideProgress()
    }
}

/**
 * Without a context nothing happens; with no focused view, a new View built from the activity
 * supplies the window token.
 */
fun Fragment.hideKeyboard() {
    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let { inputMethodManager ->
        inputMethodManager.hideSoftInputFromWindow((activity?.currentFocus ?: View(activity)).windowToken, 0)
    }
}

/**
 * Open url in browser
 */
fun Fragment.openURL(url: String?) {
    // Null or blank input opens nothing.
    if (url.isNullOrBlank()) return

    val uri = if (!url.startsWith("http://") && !url.startsWith("https://")) {
        Uri.parse("http://$url")
    } else {
        Uri.parse(url)
    }
    // startActivity throws ActivityNotFoundException when no installed app handles the intent, and
    // it isn't caught here.
    startActivity(Intent(Intent.ACTION_VIEW, uri))
}

/**
 * Open mail application
 */
fun Fragment.openMail(mail: String?) {
    if (mail.isNullOrBlank()) return

    val uri = Uri.parse("mailto:$mail")
    // SENDTO with a mailto: URI is answered only by mail apps.
    startActivity(Intent(Intent.ACTION_SENDTO, uri))
}

/**
 * Open phone application
 */
fun Fragment.openPhone(phone: String?) {
    if (phone.isNullOrBlank()) return

    val uri = Uri.parse("tel:$phone")
    // DIAL only fills in the number in the dialer, so no call-phone permission is needed.
    startActivity(Intent(Intent.ACTION_DIAL, uri))
}

/**
 * Show the direction to the location
 */
fun Fragment.openDirection(latLng: LatLng) {
    val uri = Uri.parse("google.navigation:q=${latLng.latitude},${latLng.longitude}")
    startActivity(createViewIntent(uri))
}

fun Fragment.displayLocationDialog(callback: (() -> Unit)? = null) {
    LocationRootDialogFragment { callback?.invoke() }.show(this)
}

fun <T> Fragment.observe(data: LiveData<T>, observer: (T) -> Unit) {
    // Observing stops at onDestroyView; calling this before the view exists throws.
    data.observe(viewLifecycleOwner, Observer {
        observer.invoke(it)
    })
}
