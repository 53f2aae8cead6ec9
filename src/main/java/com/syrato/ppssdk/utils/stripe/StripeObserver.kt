/*
 * Implements IStripeObserver by ignoring trim-memory calls and supplying no lifecycle callbacks
 * (null).
 */
package com.syrato.ppssdk.utils.stripe

import android.app.Application

internal class StripeObserver : IStripeObserver {
    override fun onTrimMemory(level: Int, application: Application) {

    }

    override val observer: Application.ActivityLifecycleCallbacks?
        get() = null
}
