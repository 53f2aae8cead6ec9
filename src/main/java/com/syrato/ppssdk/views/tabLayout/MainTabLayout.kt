/*
 * Shows one image tab per Category, tints the selected tab's image with the brand main color and
 * the others grey, and draws a small brand-colored dot under the selected tab. circleRect holds
 * the dot's horizontal span, and draw paints the dot at its center. onMeasure, addTab, refresh and
 * the select listener set that span, and circleAnimator slides it between tabs. setupItems fills
 * the tabs, and refresh reapplies each category's show flag.
 */
package com.syrato.ppssdk.views.tabLayout

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.google.android.material.tabs.TabLayout
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.imageUrl
import com.syrato.ppssdk.models.main.Category

class MainTabLayout(context: Context, attributeSet: AttributeSet? = null): TabLayout(context, attributeSet) {
    /**
     * SRC_ATOP recolors only the image's opaque pixels, so icon shapes keep their transparency.
     */
    private val selectedColorFilter = PorterDuffColorFilter(PPSSDK.brand.mainColor, PorterDuff.Mode.SRC_ATOP)
    private val normalColorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.pps_sdk_grey_135), PorterDuff.Mode.SRC_ATOP)
    /**
     * Tints both a custom ImageView and a plain tab icon, so either kind of tab follows the
     * selection.
     */
    private val tintButtonListener = KotlinOnTabListener(onTabSelect =  {
        (it?.customView as? ImageView)?.setColorFilter(selectedColorFilter)
        it?.icon?.setColorFilter(selectedColorFilter)
        // Slide the circle indicator under the selected tab once its position is known
        if (it != null && !(circleRect.left == 0F && circleRect.right == 0F)) {
            // Centers the dot on the tab: left 100, width 80 and circleWidth 12 give 100 + 40 - 6
            // = 134.
            val newLeft = it.view.left + it.view.width / 2f - circleWidth / 2f
            // Ending a running slide first moves circleRect to that slide's target, so the new
            // slide starts from where the dot was headed.
            circleAnimator.end()

            circleAnimator.setFloatValues(circleRect.left, newLeft)
            circleAnimator.start()
        }
    }, onTabUnselected = {
        (it?.customView as? ImageView)?.setColorFilter(normalColorFilter)
        it?.icon?.setColorFilter(normalColorFilter)
    })

    private val circlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = PPSSDK.brand.mainColor
    }
    internal val circleRect = RectF()
    /**
     * 6 dp in pixels, taken from the system display density rather than this view's context.
     */
    internal val circleWidth = 6 * Resources.getSystem().displayMetrics.density
    internal val circleAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 300
        addUpdateListener(object: ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                // Top and bottom stay at 0, so centerY is 0 and draw's translate alone sets the
                // dot's height.
                circleRect.set(value, 0f, value + circleWidth, 0f)
                postInvalidate()
            }
        })
    }


    init {
        setSelectedTabIndicatorColor(PPSSDK.brand.mainColor)

        addOnTabSelectedListener(tintButtonListener)

        // The built-in indicator is drawn with the drawable below rather than as a full-width
        // strip.
        isTabIndicatorFullWidth = false
        setSelectedTabIndicator(R.drawable.pps_sdk_empty_circle)
    }

    /**
     * Assigning a new array removes the current tabs.
     */
    var items: Array<Category> = arrayOf()
        set(value) {
            field = value

            // Drops the tabs of the previous categories; setupItems adds one tab per category.
            removeAllTabs()
        }

    /**
     * After each measure, circleRect spans the whole selected tab, so the dot is drawn at the
     * tab's center.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (tabCount > 0) {
            getTabAt(selectedTabPosition)?.let {
                circleRect.set(it.view.left.toFloat(), 0f, it.view.right.toFloat(), 0f)
                circleAnimator.setFloatValues(circleRect.left, circleRect.centerX())
            }
        }
    }

    override fun addTab(tab: Tab) {
        // Adds without selecting, so a tab selected before adding stays selected; an unattached
        // tab's isSelected compares positions and is only right once the tab is added.
        super.addTab(tab, false)

        // A tab that is already selected gets its dot placed once its view has a layout, without
        // animating; the listener removes itself so this runs only once.
        if (tab.isSelected) {
            tab.view.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    tab.view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    val newLeft = tab.view.left + tab.view.width / 2f - circleWidth / 2f
                    circleRect.set(newLeft, 0f, newLeft + circleWidth, 0f)
                    circleAnimator.setFloatValues(circleRect.left, newLeft)
                }
            })
        }
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        // Moves the origin down so the dot, drawn with radius circleWidth/2 around y 0, sits just
        // inside the bottom edge.
        canvas?.translate(0F, height - (circleWidth / 2f))
        canvas?.drawCircle(circleRect.centerX(), circleRect.centerY(), circleWidth / 2f, circlePaint)
    }

    fun setupItems(items: Array<Category>, selectedCategory: Category?) {
        // Assigning items clears the old tabs before the new ones are added.
        this.items = items
        items.map { category ->
            createTab(category).also {
                // Selection happens before addTab, which keeps it.
                if (category == selectedCategory) { it.select() }
            }
        }.forEach(::addTab)
    }

    /**
     * Each tab carries its category as a tag on both the tab and its 30 dp image, which starts
     * grey; tabs whose category has show false are GONE.
     */
    private fun createTab(category: Category) = newTab().apply {
        val imageView = ImageView(context).apply {
            val size = (Resources.getSystem().displayMetrics.density * 30).toInt()
            layoutParams = FrameLayout.LayoutParams(size, size)
            imageUrl(category.image)

            scaleType = ImageView.ScaleType.FIT_CENTER
            tag = category
            setColorFilter(normalColorFilter)
        }

        customView = imageView

        tag = category

        view.visibility = if (category.show) { View.VISIBLE } else { View.GONE }
    }

    /**
     * Reapplies each tagged category's show flag to its tab view; tabs without a Category tag are
     * skipped.
     */
    fun refresh() {
        (0 until tabCount).forEach {
            getTabAt(it)?.tag?.let { tabTag ->
                (tabTag as? Category)?.let { category ->
                    getTabAt(it)?.view?.visibility = if (category.show) { View.VISIBLE } else { View.GONE }
                }
            }
        }

        // Visibility changes move the tabs, so the dot is placed again only after the next layout
        // pass, and the listener removes itself after running once.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)

                getTabAt(selectedTabPosition)?.let {
                    val newLeft = it.view.left + it.view.width / 2f - circleWidth / 2f

                    // The span covers the whole tab, so the dot is drawn at the tab's center, as
                    // in onMeasure.
                    circleRect.set(it.view.left.toFloat(), 0f, it.view.right.toFloat(), 0f)

                    circleAnimator.setFloatValues(circleRect.left, newLeft)
                }
            }
        })
    }
}
