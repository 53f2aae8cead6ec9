package com.melrorel.utils.svg

import android.graphics.drawable.PictureDrawable
import android.view.View
import android.widget.ImageView
import com.caverock.androidsvg.SVG
import com.melrorel.utils.LLog
import com.squareup.picasso.Picasso
import java.io.File
import java.util.concurrent.Executors

/** Loads SVG files into ImageViews: parsed and rendered off the main thread with AndroidSVG, set through the view's queue. */
object SvgUtils {
    private val executor = Executors.newFixedThreadPool(2) { Thread(it).apply { isDaemon = true } }

    fun getRequestBuilder(view: View): RequestBuilder = RequestBuilder(view)

    class RequestBuilder(private val view: View) {
        private var file: File? = null

        fun load(file: File): RequestBuilder {
            this.file = file
            return this
        }

        fun into(target: ImageView) {
            val source = file ?: return
            Picasso.get().cancelRequest(target)
            target.tag = source
            executor.execute {
                val drawable = try {
                    PictureDrawable(source.inputStream().use { SVG.getFromInputStream(it) }.renderToPicture())
                } catch (e: Exception) {
                    LLog.e("SvgUtils", "cannot load $source: $e")
                    null
                }
                view.post {
                    // A recycled view may have been given another file meanwhile.
                    if (drawable != null && target.tag == source) target.setImageDrawable(drawable)
                }
            }
        }
    }
}
