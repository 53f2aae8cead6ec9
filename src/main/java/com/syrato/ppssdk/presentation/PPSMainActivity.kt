/*
 * Hosts the SDK's screens and runs the cart session countdown alongside the Stripe setup. On
 * creation it registers the Stripe observer's lifecycle callbacks, requests missing permissions
 * before starting Stripe, listens for cart-change broadcasts and loads the cart. Each of those
 * cart results goes through updateSessionTimer, which replaces the running CountDownTimer with one
 * that ends at the cart's expiry. The timer offers a renewal dialog in the last two minutes,
 * broadcasts a tick each second and, at expiry, broadcasts SESSION_EXPIRED and clears the cart.
 * The dialog buttons, the receiver and the timer share the showExpireDialog flag to decide whether
 * the prompt may appear again.
 */
package com.syrato.ppssdk.presentation

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.cart.CartBroadcastModel
import com.syrato.ppssdk.utils.DateFormats
import com.syrato.ppssdk.utils.IntentAction
import com.syrato.ppssdk.utils.KotlinBroadcastReceiver
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.askForMissingPermissions
import com.syrato.ppssdk.utils.stripe.IStripeObserver
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Parses a UTC timestamp such as "2020-01-01T12:00:00.000000Z" to the second (the fraction after
// the seconds is left unread); null if it can't be parsed.
private fun String.asDate(): Date? {
    val timeZone = TimeZone.getTimeZone("UTC")
    return try {
        val format = SimpleDateFormat(DateFormats.ISO_FORMAT_WITHOUT_TIME_ZONE, Locale.US)
        format.timeZone = timeZone
        format.parse(this)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

class PPSMainActivity: AppCompatActivity() {

    companion object {
        private const val STRIPE_PERMISSIONS_REQUEST_CODE = 100
    }

    /**
     * Stays -1 until the first update; parsed expiry times are whole seconds, so the first
     * comparison against -1 never matches.
     */
    private var lastCartExpireTimeMillis: Long = -1
    internal var showExpireDialog = true

    private val observer = IStripeObserver.get()
    /**
     * Built on first use, which is the first tick inside the two-minute window or the timer's end.
     * Yes and No both clear showExpireDialog so later ticks don't reopen it; cancelling leaves the
     * flag set, so the next tick, about a second later, shows the dialog again while still inside
     * the window.
     */
    internal val sessionExpireDialog: AlertDialog by lazy {
        AlertDialog.Builder(this).apply {
            setMessage(R.string.pps_sdk_session_expire_soon)
            setPositiveButton(R.string.pps_sdk_yes) { _, _ ->
                Analytics.log(FirebaseEventLog.SessionRenewAlert(true))
                showExpireDialog = false
                // The refresh runs off the main thread, and the click handler doesn't wait for it.
                CoroutineScope(Dispatchers.IO).launch {
                    PPSSDK.cartManager.refreshCart()
                }
            }
            setNegativeButton(R.string.pps_sdk_no) { _, _ ->
                Analytics.log(FirebaseEventLog.SessionRenewAlert(false))
                showExpireDialog = false
            }
            setOnCancelListener {
                Analytics.log(FirebaseEventLog.SessionRenewAlert(false))
            }
        }.create()
    }

    private val mCartReceiver = KotlinBroadcastReceiver { _, intent ->
        val cartBroadcast = CartBroadcastModel(intent)
        // An unchanged expiry keeps a declined prompt hidden, while a new, missing or unparseable
        // expiry lets it show again for the new countdown.
        if (cartBroadcast.cart?.expirationDate != null && cartBroadcast.cart?.expirationDate?.asDate()?.time == lastCartExpireTimeMillis) {
            // expiration unchanged, keep the current dialog state
        } else {
            showExpireDialog = true
        }
        updateSessionTimer(cartBroadcast.cart?.expirationDate)
    }
    private var sessionTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pps_sdk_activity_ticketsdk_main)
        Analytics.log(FirebaseEventLog.Opened())

        observer.observer?.let {
            application.registerActivityLifecycleCallbacks(it)
        }

        // Stripe starts here only when the call returns false; otherwise it starts from
        // onRequestPermissionsResult once every permission is granted.
        if (!PPSSDK.stripeConnection.requiredPermissionList.askForMissingPermissions(this, STRIPE_PERMISSIONS_REQUEST_CODE)) {
            this.startStripe()
        }

        // Through the receiver's own register: not exported, so only this app's cart changes arrive.
        mCartReceiver.register(this, IntentAction.CART_CHANGED_ACTION)

        // Bound to this activity, so a load that ends after onDestroy starts no timer.
        lifecycleScope.launch(Dispatchers.IO) {
            // A failed load gives null, which updateSessionTimer turns into an expiry time of 0.
            val cart = runCatching {
                PPSSDK.cartManager.getOrLoadCart()
            }.getOrNull()
            // updateSessionTimer builds the CountDownTimer and may show the dialog, so it runs on
            // the main thread.
            withContext(Dispatchers.Main) {
                updateSessionTimer(cart?.expirationDate)
            }
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        observer.onTrimMemory(level, application)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops a later onFinish from clearing the cart or touching the dialog of a
        // destroyed activity.
        sessionTimer?.cancel()
        unregisterReceiver(mCartReceiver)
        Analytics.log(FirebaseEventLog.Closed())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            STRIPE_PERMISSIONS_REQUEST_CODE -> {
                // Any denial closes the activity; an empty result array holds no denial, so Stripe
                // starts.
                if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                    finish()
                } else {
                    this.startStripe()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The ticket configuration gets first claim on the result; super sees it only when
        // handleResponse returns false.
        if (!PPSSDK.ticketConfig.handleResponse(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun showProgress() {
        // lifecycleScope.launch runs on the main thread, so this can be called from any thread,
        // unlike hideProgress, which touches the view directly.
        lifecycleScope.launch {
            val progress: FrameLayout = findViewById(R.id.progress_view)
            progress.visibility = View.VISIBLE
        }
    }

    fun hideProgress() {
        val progress: FrameLayout = findViewById(R.id.progress_view)
        progress.visibility = View.GONE
    }

    private fun startStripe() {
        PPSSDK.stripeConnection.initialize(this)
    }

    internal fun updateSessionTimer(expireTime: String?) {
        val now = System.currentTimeMillis()
        // A null or unparseable expiry gives 0, so millis is negative; a CountDownTimer started
        // with a non-positive duration calls onFinish at once.
        lastCartExpireTimeMillis = expireTime?.asDate()?.time ?: 0
        val millis = lastCartExpireTimeMillis - now
        sessionTimer?.cancel()
        // With an empty cart the old timer is only cancelled and none replaces it.
        if (PPSSDK.cartManager.getCartSizeCached() > 0) {
            sessionTimer = object : CountDownTimer(millis, 1000) {
                override fun onFinish() {
                    if (sessionExpireDialog.isShowing) {
                        sessionExpireDialog.dismiss()
                    }
                    // Re-armed so that a later cart's countdown can prompt again.
                    showExpireDialog = true
                    sendBroadcast(Intent(IntentAction.SESSION_EXPIRED))
                    PPSSDK.cartManager.clearCart()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Cart size is checked again because the cart can empty mid-countdown.
                    // Example: an expiry at now plus 5 minutes starts prompting after about 3
                    // minutes, once millisUntilFinished drops to 120000 or less.
                    if (PPSSDK.cartManager.getCartSizeCached() > 0 &&
                        millisUntilFinished <= TimeUnit.MINUTES.toMillis(2) &&
                        !sessionExpireDialog.isShowing &&
                        showExpireDialog
                    ) {
                        sessionExpireDialog.show()
                    }
                    sendBroadcast(Intent(IntentAction.SESSION_TIMER_TICK))
                }
            }.start()
        }
    }
}
