/*
 * Saves and loads one location id in a private preferences file.
 */
package com.syrato.ppssdk.utils

import android.content.Context

object LocationPreferences {

    fun saveLocation(context: Context, locationId: String) {
        // Overwrites any earlier id, and apply writes asynchronously.
        context.getSharedPreferences(LOCATION_PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString(LOCATION_ID, locationId)
                .apply()
    }

    /**
     * Gives an empty string when nothing has been saved.
     */
    fun loadSavedLocation(context: Context): String =
            context.getSharedPreferences(LOCATION_PREFERENCE, Context.MODE_PRIVATE).getString(LOCATION_ID, "") ?: ""

    private const val LOCATION_PREFERENCE = ".locations"
    private const val LOCATION_ID = "location_id"
}
