/*
 * Declares memory-trim handling and an optional set of activity lifecycle callbacks; get() returns
 * a new StripeObserver.
 */
package com.syrato.ppssdk.utils.stripe

import android.app.Application

interface IStripeObserver {
    fun onTrimMemory(level: Int, application: Application)

    val observer: Application.ActivityLifecycleCallbacks?

    companion object {
        fun get(): IStripeObserver {
            return StripeObserver()
        }
    }
}
