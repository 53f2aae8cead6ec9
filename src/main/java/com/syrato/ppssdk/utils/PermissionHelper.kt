package com.syrato.ppssdk.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Calculates missing permissions and asks for them
 */
fun Array<String>.askForMissingPermissions(
    activity: Activity,
    requestCode: Int
): Boolean {
    // Keeps only permissions not yet granted, so already granted ones are never asked for again.
    val requiredList = this.filterNot { it.isPermissionGranted(activity) }
    if (requiredList.isNotEmpty()) {
        // The outcome arrives later through the activity's permission result callback under this
        // requestCode.
        ActivityCompat.requestPermissions(activity, requiredList.toTypedArray(), requestCode)
    }

    // True means a request was made and the caller must wait; false means all were granted,
    // including for an empty array.
    return requiredList.isNotEmpty()
}

/**
 * Checks if passed permission is granted to app
 * @return true if permission is granted, otherwise false
 */
private fun String.isPermissionGranted(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, this) == PackageManager.PERMISSION_GRANTED
