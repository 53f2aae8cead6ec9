/*
 * Builds intents that open PPSMainActivity with a URI as intent data: handleDeepLink starts the
 * activity at once and adds any extras, while getDeepLinkIntent only returns an intent when the
 * scheme matches.
 */
package com.syrato.ppssdk.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.syrato.ppssdk.presentation.PPSMainActivity

internal object PPSDeepLinkHandler {

    fun handleDeepLink(context: Context, url: Uri, args: Bundle? = null) {
        if (url.toString().isEmpty()) return
        context.startActivity(
            Intent(context, PPSMainActivity::class.java).apply {
                data = url
                args?.also { putExtras(it) }
            }
        )
    }

    fun getDeepLinkIntent(context: Context, uri: Uri): Intent? {
        // The scheme match is exact and case-sensitive; any other scheme, or none, gives null.
        return if (uri.scheme == "ticketingSdk") {
            Intent(context, PPSMainActivity::class.java).apply {
                data = uri
            }
        } else {
            null
        }
    }
}
