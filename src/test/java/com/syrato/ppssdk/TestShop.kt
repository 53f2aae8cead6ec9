/*
 * Shared helpers for Robolectric tests of the SDK. server starts once per JVM and publishes its
 * base URL in a system property. initialize resets the SDK singleton and waits for start-up to
 * finish, and start then opens the main activity. waitFor and idle drive the main looper while
 * real time passes. texts collects the visible text for assertions.
 */
package com.syrato.ppssdk

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syrato.ppssdk.presentation.PPSMainActivity
import java.nio.file.Paths
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Starts the stand-in server once, in-process, and joins the SDK to it as a host does. */
object TestShop {

    val server: StandInServer by lazy {
        // Port 0 lets the server pick a free port. The data path is resolved against the working
        // directory.
        StandInServer.start(0, Paths.get("../../stubs/server/data.json")).also {
            System.setProperty("ppssdk.server", it.baseUrl())
        }
    }

    /** PPSSDK is a process-wide object: each test starts it afresh. */
    fun initialize() {
        server
        (PPSSDK::class.java.getDeclaredField("isInitialized").apply { isAccessible = true }.get(PPSSDK) as AtomicBoolean).set(false)
        PPSSDK.selectedLocation = null
        PPSSDK.displayConfig = null
        PPSSDK.initialize(RuntimeEnvironment.getApplication(), "test-client-secret", "pk_test_shop")
        // Start-up counts as done once the initialization value is true and a display config has
        // arrived.
        waitFor { PPSSDK.initialization.value == true && PPSSDK.displayConfig != null }
    }

    fun start(): PPSMainActivity {
        initialize()
        val activity = Robolectric.buildActivity(PPSMainActivity::class.java).setup().get()
        idle(1500)
        return activity
    }

    /**
     * On timeout it returns false rather than throwing, so callers assert on the result.
     */
    fun waitFor(millis: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            // The short sleep gives background threads, such as network calls, time to progress
            // between looper runs.
            Thread.sleep(20)
        }
        return false
    }

    fun idle(millis: Long = 800) { waitFor(millis) { false } }

    /**
     * Lets a shown snackbar time out. The looper reset between tests drops its timeout, so one left
     * showing holds the next test's snackbar in the queue, where a GC can lose it.
     */
    fun dismissSnackbar() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        idle(300)
    }

    fun texts(activity: Activity): List<String> = mutableListOf<String>().also { collect(activity.window.decorView, it) }

    private fun collect(view: View, out: MutableList<String>) {
        // A view that is not visible is skipped together with all of its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    fun waitForText(activity: Activity, text: String, millis: Long = 8000) =
        waitFor(millis) { texts(activity).any { it.contains(text) } }
}
