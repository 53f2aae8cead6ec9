package com.syrato.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.presentation.PPSMainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part, run under Robolectric: initialize the SDK, load its images with Picasso, start
 * its activity, wait for the initialization and the images and print what the screen shows. The
 * server is the one the setting ppssdk.server (or PPSSDK_SERVER) names.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HostExample {

    @Test
    fun run() {
        PPSSDK.initialize(RuntimeEnvironment.getApplication(), "example-client-secret", "pk_test_example")
        // Views whose image is still loading; a new request for a view replaces its earlier one.
        val loading = mutableSetOf<ImageView>()
        val picasso = Picasso.Builder(RuntimeEnvironment.getApplication()).build()
        PPSSDK.imageLoader = { view, url ->
            loading += view
            picasso.load(url.ifBlank { null }).into(view, object : Callback {
                override fun onSuccess() { loading -= view }
                override fun onError(e: Exception) { loading -= view }
            })
            // A blank link starts no request and clears the view.
            if (url.isBlank()) loading -= view
        }
        waitFor { PPSSDK.initialization.value == true }
        val activity = Robolectric.buildActivity(PPSMainActivity::class.java).setup().get()
        waitFor(4000) { false }
        waitFor { loading.isEmpty() }
        val root = activity.window.decorView
        println("== What the screen shows ==")
        dump(root)
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/host-example.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${png.absolutePath}")
    }

    private fun waitFor(millis: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun dump(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i))
    }
}
