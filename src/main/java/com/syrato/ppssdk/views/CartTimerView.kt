/*
 * Shows a cart countdown label such as "2:05" until the cart's expiration date, fading the view
 * out near zero and back in for a fresh expiry. Three receivers live only while the view is
 * attached: a cart change stores the new expiry and redraws, a session tick redraws, and session
 * expiry clears the text. On attach it also loads the cart off the main thread and redraws with
 * its expiry. updateLabel computes the time left from mExpireDate and the cached cart size on the
 * main thread; prepareAnimations wires both animators to the view's alpha.
 */
package com.syrato.ppssdk.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.cart.CartBroadcastModel
import com.syrato.ppssdk.utils.IntentAction
import com.syrato.ppssdk.utils.KotlinBroadcastReceiver
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CartTimerView : AppCompatTextView {
    /**
     * UTC timestamp string from the latest cart broadcast or initCart; a null or blank value gives
     * an empty label.
     */
    internal var mExpireDate: String? = null

    private val fadeInAnimation = ValueAnimator.ofFloat(0.0f, 1.0f)
    private val fadeOutAnimation = ValueAnimator.ofFloat(1.0f, 0.0f)
    private val mCartReceiver = KotlinBroadcastReceiver { _, intent ->
        mExpireDate = CartBroadcastModel(intent).cart?.expirationDate
        updateLabel()
    }
    private val mSessionTimerReceiver = KotlinBroadcastReceiver { _, _ ->
        updateLabel()
    }
    private val mSessionExpiredReceiver = KotlinBroadcastReceiver { _, _ ->
        text = ""
    }

    constructor(context: Context) : super(context) {
        setupStyle()
        prepareAnimations()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupStyle()
        prepareAnimations()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupStyle()
        prepareAnimations()
    }

    /**
     * Receivers are registered here and removed in onDetachedFromWindow so they match the attached
     * lifetime; initCart runs after so a label appears even before any broadcast arrives.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mCartReceiver.register(context, IntentAction.CART_CHANGED_ACTION)
        mSessionTimerReceiver.register(context, IntentAction.SESSION_TIMER_TICK)
        mSessionExpiredReceiver.register(context, IntentAction.SESSION_EXPIRED)

        initCart()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mCartReceiver.unregister(context)
        mSessionTimerReceiver.unregister(context)
        mSessionExpiredReceiver.unregister(context)
    }

    private fun setupStyle() {
        // The text appearance is applied first so the brand color and 11 sp size set next override
        // its values.
        setTextAppearance(context, R.style.pps_sdk_TicketTextBold)
        setTextColor(PPSSDK.brand.mainColor)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
    }

    internal fun updateLabel() {
        // Skips work while detached, for example when initCart's load finishes after the view has
        // left the window.
        if (!isAttachedToWindow) {
            return
        }
        CoroutineScope(Dispatchers.Main).launch {

            var timerText = ""
            // An empty cart or missing expiry leaves timerText empty and clears the label.
            if (PPSSDK.cartManager.getCartSizeCached() != 0 && !mExpireDate.isNullOrBlank()) {
                val expirationTime = mExpireDate?.let {
                    val tz = TimeZone.getTimeZone("UTC")
                    // The expiry is UTC, read to the second: parse stops at the pattern's end, so
                    // the six fraction digits and the Z are ignored. On a parse failure it falls
                    // back to now, leaving zero time and an empty label.
                    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    format.timeZone = tz
                    try {
                        format.parse(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.time ?: System.currentTimeMillis()

                // Zero or negative time left also leaves the label empty. Example: 125,000 ms left
                // is formatted as "2:05".
                val leftTime = (expirationTime - System.currentTimeMillis())
                if (leftTime > 0) {
                    // The remaining duration is formatted as a time of day, so it must not be shifted by the local zone
                    val leftText = try {
                        SimpleDateFormat("m:ss", Locale.getDefault())
                            .apply { timeZone = TimeZone.getTimeZone("UTC") }
                            .format(leftTime)
                    } catch (e: Exception) {
                        null
                    }
                    // In the last 650 ms a visible view starts fadeOutAnimation, which takes
                    // alpha from 1 to 0; with more time left (a fresh expiry) a faded view is
                    // brought back by fadeInAnimation, 0 to 1. The text is the same either way.
                    timerText = if (leftTime < 650 && alpha > 0) {
                        fadeOutAnimation.start()
                        resources?.getString(R.string.pps_sdk_timer_left, leftText) ?: ""
                    } else {
                        // The isRunning check keeps each tick from restarting the fade-in, and the
                        // fade-out is cancelled first so two update listeners don't both write
                        // alpha.
                        if (leftTime >= 650 && alpha < 1f && !fadeInAnimation.isRunning) {
                            fadeOutAnimation.cancel()
                            fadeInAnimation.start()
                        }
                        resources?.getString(R.string.pps_sdk_timer_left, leftText) ?: ""
                    }
                }
            }
            text = timerText
        }
    }

    private fun initCart() {
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                // Any failure is swallowed by runCatching; a null cart leaves mExpireDate and the
                // label unchanged.
                PPSSDK.cartManager.getOrLoadCart()
            }.onSuccess {
                it?.let { cart ->
                    mExpireDate = cart.expirationDate
                    // Moves to the main thread because updateLabel reads view state.
                    withContext(Dispatchers.Main) {
                        updateLabel()
                    }
                }
            }
        }
    }

    /**
     * Both animators write the view's alpha from their update listeners over 1000 ms, so only one
     * should run at a time.
     */
    private fun prepareAnimations() {
        with(fadeInAnimation) {
            addUpdateListener { alpha = it.animatedValue as Float }
        }

        with(fadeOutAnimation) {
            addUpdateListener { alpha = it.animatedValue as Float }
        }

        fadeOutAnimation.duration = 1000
        fadeInAnimation.duration = 1000
    }
}
