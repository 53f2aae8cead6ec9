// Stand-in for the unserved Estimote SDK: only the members com.melrorel.activity.ProximityHelper calls.
package com.estimote.proximity_sdk.api

import android.content.Context

class ProximityObserverBuilder(private val context: Context, private val credentials: EstimoteCloudCredentials) {
    private var onError: (Throwable) -> Unit = {}

    fun onError(onError: (Throwable) -> Unit) = apply { this.onError = onError }

    /**
     * Keeps no power mode, unlike the SDK.
     */
    fun withBalancedPowerMode() = this

    fun build() = ProximityObserver(onError)
}
