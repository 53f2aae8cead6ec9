/*
 * Action names for session expiry, session timer ticks and cart events.
 * KotlinBroadcastReceiver.register(context, action) can take any of them and build a filter for
 * that one action.
 */
package com.syrato.ppssdk.utils

object IntentAction {
    const val SESSION_EXPIRED = "session_expired"
    const val SESSION_TIMER_TICK = "session_timer_tick"
    const val CART_SUCCESS_FAILED_ACTION = "cart_success_failed_action"
    const val CART_LOCK_ACTION = "cart_lock_action"
    const val CART_UNLOCK_ACTION = "cart_unlock_action"
    const val CART_ERROR_ACTION = "cart_error_action"
    const val CART_CHANGED_ACTION = "cart_changed_action"
    const val CART_SIZE_CHANGE_ACTION = "cart_size_change_action"
}
