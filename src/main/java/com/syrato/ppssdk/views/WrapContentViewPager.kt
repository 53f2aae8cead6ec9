package com.syrato.ppssdk.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.core.view.children
import androidx.viewpager.widget.ViewPager

class WrapContentViewPager constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    // Sizes the pager to the height of its tallest child.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        for (child in this.children) {
            // An UNSPECIFIED height lets each child report its natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val childHeight = child.measuredHeight
            if (childHeight > height) height = childHeight
        }

        // Forces the pager to the tallest child's height. With no children the pager is measured
        // at 0 tall.
        val heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Measured height of the page tagged with the current item's position, or 0 if none.
     */
    val currentViewHeight: Int get() {
        // Pages must carry a tag of the form "Position <index>" for this lookup to find them.
        val view = findViewWithTag<View?>("Position " + this.currentItem)
        view?.measure(this.measuredWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        return view?.measuredHeight ?: 0
    }
}
