package com.melrorel.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.telephony.TelephonyManager
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 * Loads its image with Picasso, except while the network is roaming, when it only shows the
 * to-load icon. After a load the loaded icon is drawn as a badge in the top-right corner.
 */
class RoamingProtectionImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var toLoadIcon = 0
    private var loadedIcon = 0
    private var badge: Drawable? = null

    fun setIcons(toLoadIcon: Int, loadedIcon: Int) {
        this.toLoadIcon = toLoadIcon
        this.loadedIcon = loadedIcon
    }

    /** Loads url, or extra when url is empty. */
    fun loadUrl(url: String?, extra: String?) {
        badge = null
        Picasso.get().cancelRequest(this)
        val source = if (url.isNullOrEmpty()) extra else url
        val roaming = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.isNetworkRoaming == true
        if (source.isNullOrEmpty() || roaming) {
            setImageResource(toLoadIcon)
            return
        }
        val request = Picasso.get().load(source)
        if (toLoadIcon != 0) request.placeholder(toLoadIcon)
        request.into(this, object : Callback {
            override fun onSuccess() {
                badge = if (loadedIcon != 0) ContextCompat.getDrawable(context, loadedIcon) else null
                invalidate()
            }

            override fun onError(e: Exception) {
                setImageResource(toLoadIcon)
            }
        })
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        badge?.let {
            val size = minOf(width, height) / 4
            it.setBounds(width - size - paddingRight, paddingTop, width - paddingRight, paddingTop + size)
            it.draw(canvas)
        }
    }
}
