package com.syrato.ppssdk.extensions

import android.content.Intent
import android.net.Uri

/***
 * Creates an [Intent.ACTION_VIEW] intent for the given URI.
 */
fun createViewIntent(uri: Uri) = Intent(Intent.ACTION_VIEW, uri)
