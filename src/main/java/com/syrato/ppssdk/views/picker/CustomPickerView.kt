/*
 * Shows a vertical picker that snaps the row nearest its middle into place and reports it as the
 * selection. onScrolled keeps a running scroll offset, which selectPosition uses to work out how
 * far to smooth-scroll to a requested adapter position. When scrolling stops, onScrollStateChanged
 * picks the child closest to the vertical center and writes it to the adapter's selectedPosition.
 * It then calls onItemSelected with the matching item, unless selectPosition asked to skip that.
 * Row clicks reach selectPosition only when a PickerAdapter is assigned through setAdapter.
 */
package com.syrato.ppssdk.views.picker

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class CustomPickerView : RecyclerView {
    /**
     * Sum of every dy seen so far, treated by selectPosition as the distance scrolled from the
     * top.
     */
    private var scrolledPixels = 0

    /**
     * Pixel size taken from the system display density rather than the view's context; at density
     * 2 it is 60.
     */
    var cellHeight: Float = 30 * Resources.getSystem().displayMetrics.density
    var emptySpaceHeight = 90 * Resources.getSystem().displayMetrics.density
    /**
     * Padding that centers one row in a 210dp window: at density 2, (420 - 60) / 2 = 180. It is
     * computed once, so assigning cellHeight later does not change it.
     */
    private var centerPadding = (210 * Resources.getSystem().displayMetrics.density - cellHeight) / 2
    /**
     * When true, the next idle state updates selectedPosition but does not call onItemSelected.
     */
    private var skipNotification = false

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    init {
        isVerticalFadingEdgeEnabled = true
        isVerticalScrollBarEnabled = false
        this.setFadingEdgeLength((100 * Resources.getSystem().displayMetrics.density).toInt())
    }

    val snapHelper = LinearSnapHelper()

    init {
        snapHelper.attachToRecyclerView(this)
    }

    var onItemSelected: ((PickerListItem) -> Unit)? = null

    /**
     * Only a PickerAdapter gets its clicks routed here, and only when assigned through this
     * method.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        (adapter as? PickerAdapter)?.onItemClick = { selectPosition(it) }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            return
        }
        val layoutManager = this.layoutManager
        val adapter = this.adapter as? PickerAdapter ?: return
        if (layoutManager is LinearLayoutManager) {
            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            // Child indices 0 until childCount are read as adapter positions firstVisibleItem
            // onward.
            val childCount = layoutManager.findLastVisibleItemPosition() - firstVisibleItem + 1

            // Find the visible row closest to the vertical center of the picker
            val recyclerCenterY = this.height / 2
            var itemPosition = 0
            var itemDistanceFromRecyclerCenterY = Int.MAX_VALUE

            var currentItem = 0
            while (currentItem < childCount) {
                val item = layoutManager.getChildAt(currentItem) ?: return

                val itemTop = item.top
                val itemBottom = item.bottom
                // Center 200, row 170..230 scores 30 + 30 = 60, and row 230..290 scores 30 + 90 =
                // 120, so the first row wins. On a tie the earlier row is kept, because the
                // comparison is strict.
                val itemSummaryDistanceFromRecyclerCenterY =
                        Math.abs(itemTop - recyclerCenterY) +
                            Math.abs(itemBottom - recyclerCenterY)
                if (itemDistanceFromRecyclerCenterY > itemSummaryDistanceFromRecyclerCenterY) {
                    itemPosition = firstVisibleItem + currentItem
                    itemDistanceFromRecyclerCenterY = itemSummaryDistanceFromRecyclerCenterY
                }
                ++currentItem
            }
            // Set whether or not a notification follows, so the highlight tracks the snapped row.
            // With no children the loop never runs, so itemPosition stays 0, the leading spacer.
            adapter.selectedPosition = itemPosition
            // Adapter position is shifted by one because of the leading empty row
            if (!skipNotification && ((adapter.items?.size ?: 0) > 0) && itemPosition - 1 >= 0) {
                adapter.items?.get(itemPosition - 1)?.let { onItemSelected?.invoke(it) }
            } else {
                // A skipped notification is used up at this idle state; the flag is also cleared
                // when no real item is selected.
                skipNotification = false
            }
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        scrolledPixels += dy
    }

    fun selectPosition(position: Int, withNotification: Boolean = true) {
        // Consumed at the next idle scroll state. Under one pixel to go no scroll starts, so the
        // flag is cleared again at once.
        skipNotification = !withNotification
        // Position is an adapter position, where 1 is the first item. At density 2, position 3
        // gives 2 × 60 + 180 − 180 = 120 pixels.
        val pixelsFromList = (position - 1) * cellHeight + emptySpaceHeight - centerPadding
        val toScroll = pixelsFromList - scrolledPixels
        // toInt truncates toward zero, so a gap under one pixel starts no scroll.
        if (toScroll.toInt() != 0) {
            this.smoothScrollBy(0, toScroll.toInt())
        } else {
            skipNotification = false
        }
    }

}
