/*
 * Draws a horizontal dashed grey line across the view's vertical middle, capped at each end by a
 * filled circle of the same grey. The path is rebuilt on every measure from the measure specs, and
 * onDraw only paints the stored path and the two circles.
 */
package com.syrato.ppssdk.views

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.syrato.ppssdk.R

class DashLineSeparatorView(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint: Paint = Paint()
    private val paintCircle = Paint()
    private val path: Path
    init {
        paint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            isDither = true
            // One dp wide, for example 3 px at density 3.0, using the system display metrics.
            strokeWidth = Resources.getSystem().displayMetrics.density * 1
            color = ContextCompat.getColor(context, R.color.pps_sdk_grey_222)
            // Dashes are 20 px drawn, then 10 px gap, starting at phase 0.
            pathEffect = DashPathEffect(floatArrayOf(20f, 10f), 0f)
        }
        paintCircle.color = ContextCompat.getColor(context, R.color.pps_sdk_grey_222)
        paintCircle.isAntiAlias = true
        paintCircle.style = Paint.Style.FILL
        path = Path()
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val y = MeasureSpec.getSize(heightMeasureSpec) / 2f
        path.reset()
        path.moveTo(0f, y)
        path.lineTo(MeasureSpec.getSize(widthMeasureSpec).toFloat(), y)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawPath(path, paint)
        // The radius is half the height and the centres sit on the left and right edges, so each
        // end shows a half-disc inside the view; a 10 px tall view gets 5 px radii.
        canvas?.drawCircle(0f,measuredHeight/2f,measuredHeight/2f,paintCircle)
        canvas?.drawCircle(measuredWidth.toFloat(),measuredHeight/2f,measuredHeight/2f,paintCircle)
    }
}
