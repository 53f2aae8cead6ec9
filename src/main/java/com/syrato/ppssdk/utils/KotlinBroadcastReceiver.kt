/*
 * A BroadcastReceiver that passes every received context and intent to one lambda. Callers
 * register it with a single action or a full IntentFilter, then later unregister it with a
 * context. Both steps do nothing on a null context and ignore any exception, so failures are
 * silent.
 */
package com.syrato.ppssdk.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

class KotlinBroadcastReceiver(private val f: (Context?, Intent?) -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        f(context, intent)
    }

    fun register(context: Context?, action: String) {
        // The filter built here matches only this one action.
        register(context, IntentFilter(action))
    }

    /**
     * Does nothing on a null context; registration errors are swallowed, leaving the receiver
     * unregistered. Not exported (from API 33): only this app's own broadcasts arrive.
     */
    fun register(context: Context?, intentFilter: IntentFilter) {
        context?.apply {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(this@KotlinBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
                else registerReceiver(this@KotlinBroadcastReceiver, intentFilter)
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Pass the context that registered it. Unregistering a receiver that is not registered throws
     * IllegalArgumentException, and that exception is swallowed here.
     */
    fun unregister(context: Context?) {
        context?.apply {
            try {
                unregisterReceiver(this@KotlinBroadcastReceiver)
            } catch (ex: Exception) {
            }
        }
    }
}
