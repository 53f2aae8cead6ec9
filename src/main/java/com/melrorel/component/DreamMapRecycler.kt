/*
 * Vertical list that lets touches above a moving handle line go to views beneath it. A scroll
 * listener keeps mHandleTop at the bottom of item 1 while position 0 or 1 leads, and
 * dispatchTouchEvent routes touches by it. draw paints white only from item 2 down, and
 * dispatchDraw overlays a handle view once the top items scroll away. Layout code keeps position 1
 * at the start after a height change, and once after more than three items first lay out.
 */
package com.melrorel.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.melrorel.adapters.mapwithlistpackages.NewListRecyclerViewAdapter
import com.melrorel.utils.ChangeHeightPositionInterface

class DreamMapRecycler : RecyclerView {
    /**
     * Computed on first read from the measured height, then cached. onMeasure first reads it after
     * super.onMeasure, so a 900 px view gives 400 here and 300 for the margin below.
     */
    private val mHandleHeight: Int by lazy { measuredHeight * 4 / 9 }
    private val mRecyclerTopMargin: Int by lazy { measuredHeight * 3 / 9 }
    private val mHomeItemScrollListener = HomeItemScrollListener()
    private var mHandleView: View? = null

    private val mBgPaint: Paint
    /**
     * Touches with y above this value pass through. It stays 0 until the first scroll callback, so
     * until then the list takes every touch.
     */
    private var mHandleTop: Int = 0
    private var mShouldCancelTouch: Boolean = false
    /**
     * Set once a gesture's event is consumed, so the rest of that gesture stays in the list even
     * above the handle line.
     */
    private var mIsScrolling: Boolean = false
    private var mPositionUpdatedAfterAddingItems: Boolean = false
    private var mChangeHeightPositionInterface: ChangeHeightPositionInterface? = null

    // Keeps mHandleTop in sync with the bottom edge of the item at position 1
    private class HomeItemScrollListener : RecyclerView.OnScrollListener() {
        private var mForcedAnimation: Boolean = false

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
            val mainRecyclerView = recyclerView as? DreamMapRecycler
            
            if (layoutManager == null) {
                return
            }
            
            if (layoutManager.itemCount < 2) {
                return
            }
            
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            
            // With no visible item, mHandleTop becomes the full height, so every touch outside an
            // ongoing gesture passes through.
            if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                mainRecyclerView?.mHandleTop = recyclerView.measuredHeight
                return
            }
            
            if (mainRecyclerView != null) {
                // Example: item 1 at top 100 with height 300 puts the line at 400. Once position 2
                // or later leads, the line is 0 and the list takes all touches.
                mainRecyclerView.mHandleTop = when(firstVisiblePosition){
                    0, 1  -> {
                        val view = layoutManager.findViewByPosition(1)
                        if (view != null) {
                            view.top + view.height
                        } else {
                            0
                        }
                    }
                    else -> 0
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    mForcedAnimation = false
                }
                RecyclerView.SCROLL_STATE_SETTLING -> {
                    return
                }
                else -> {
                    if (mForcedAnimation) return
                }
            }
        }
    }

    constructor(context: Context) : super(context) {
        addOnScrollListener(mHomeItemScrollListener)
        mBgPaint = Paint()
        mBgPaint.color = Color.WHITE
        mBgPaint.style = Paint.Style.FILL
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addOnScrollListener(mHomeItemScrollListener)
        mBgPaint = Paint()
        mBgPaint.color = Color.WHITE
        mBgPaint.style = Paint.Style.FILL
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addOnScrollListener(mHomeItemScrollListener)
        mBgPaint = Paint()
        mBgPaint.color = Color.WHITE
        mBgPaint.style = Paint.Style.FILL

    }


    /**
     * The work below runs only when the height changes, not on every measure pass.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val oldHeight = measuredHeight
        super.onMeasure(widthSpec, heightSpec)
        val newHeight = measuredHeight
        if (oldHeight != newHeight) {
            val adapter = adapter
            if (adapter is NewListRecyclerViewAdapter) {

                // The adapter gets the new height as both the first and the third argument, with
                // the handle height in between.
                adapter.refreshTopItem(measuredHeight, mHandleHeight, measuredHeight)
            }
            // The handle is measured to the list's width spec and exactly mHandleHeight tall,
            // since this view measures, lays out and draws it itself.
            mHandleView?.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(mHandleHeight, View.MeasureSpec.EXACTLY))
            scrollToFirstPositionIfNeeded()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        mHandleView?.layout(l, 0, r, mHandleHeight)

        val layoutManager = layoutManager as? LinearLayoutManager
        // The first layout with more than three items schedules one jump to position 1. Posting it
        // 100 ms later runs it outside the current layout pass.
        if (layoutManager != null && layoutManager.itemCount > 3 && !mPositionUpdatedAfterAddingItems) {
            mPositionUpdatedAfterAddingItems = true
            postDelayed({
                scrollToPosition(1)
            }, 100)
        }
    }

    /**
     * When position 0 still leads, this brings position 1 into view. scrollToPosition only makes
     * the item visible and does not align it.
     */
    private fun scrollToFirstPositionIfNeeded() {
        val layoutManager = layoutManager as? LinearLayoutManager ?: return
        if (layoutManager.findFirstVisibleItemPosition() == 0 && layoutManager.itemCount > 0) {
            scrollToPosition(1)
        }
    }

    fun scrollToFirstPosition() {
        // Unlike the method above, an offset of 0 puts item 1's top exactly at the list's top.
        val layoutManager = layoutManager as? LinearLayoutManager ?: return
        layoutManager.scrollToPositionWithOffset(1, 0)
    }

    fun setHandleView(handleView: View) {
        mHandleView = handleView

        // When the list is already measured, the handle is laid out at once; otherwise onLayout
        // places it.
        if (mHandleView != null && measuredWidth > 0) {
            mHandleView?.layout(0, 0, measuredWidth, mHandleHeight)
        }
    }

    fun setChangeHeightPositionInterface(listener: ChangeHeightPositionInterface) {
        mChangeHeightPositionInterface = listener
    }

    /**
     * Returns a chosen item's bottom plus mRecyclerTopMargin: item 2 when position 0 leads, item 1
     * when position 1 leads, item 0 when position 2 leads. A missing view, any other first
     * position or any exception gives the margin alone. For example, item 1 ending at 450 with a
     * 300 margin gives 750.
     */
    fun getListTop(): Int {
        try {
            val layoutManager = layoutManager as? LinearLayoutManager
            return if (layoutManager != null) {
                when {
                    layoutManager.findFirstVisibleItemPosition() == 0 -> {
                        val view = layoutManager.findViewByPosition(2)

                        if (view != null) {
                            view.bottom + mRecyclerTopMargin
                        } else {
                            0 + mRecyclerTopMargin
                        }
                    }
                    layoutManager.findFirstVisibleItemPosition() == 1 -> {
                        val view = layoutManager.findViewByPosition(1)
                        if (view != null) {
                            view.bottom + mRecyclerTopMargin
                        } else {
                            0 + mRecyclerTopMargin
                        }
                    }
                    layoutManager.findFirstVisibleItemPosition() == 2 -> {
                        val view = layoutManager.findViewByPosition(0)
                        if (view != null) {
                            view.bottom + mRecyclerTopMargin
                        } else {
                            0 + mRecyclerTopMargin
                        }
                    }
                    else -> mRecyclerTopMargin
                }
            } else {
                mRecyclerTopMargin
            }
        } catch (e: Exception) {
           return mRecyclerTopMargin
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Touches above the handle are not consumed, so views underneath receive them
        if ((ev?.y ?: 0f) < mHandleTop && !mIsScrolling) {
            mShouldCancelTouch = false
            return false
        }
        
        if (mShouldCancelTouch) {
            mShouldCancelTouch = false
            ev?.action = MotionEvent.ACTION_CANCEL
        }
        
        // Any consumed event marks a gesture in progress; UP or CANCEL ends it, so the next
        // gesture is routed by the handle line again.
        val result = super.dispatchTouchEvent(ev)
        if (result) {
            mIsScrolling = true
        }
        if (ev?.action == MotionEvent.ACTION_UP || ev?.action == MotionEvent.ACTION_CANCEL) {
            mIsScrolling = false
        }
        return result
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)

        val layoutManager = layoutManager as? LinearLayoutManager ?: return
        var isShow = false
        when {
            // The handle is drawn over the children once position 2 or later leads, or when item 1
            // leads and its top lies further above the list than its own height.
            layoutManager.findFirstVisibleItemPosition() > 1 -> isShow = true
            layoutManager.itemCount >= 2-> {
                if(layoutManager.findFirstVisibleItemPosition() == 1){
                    val view = layoutManager.findViewByPosition(1)
                    if(view != null) {
                        isShow = -view.top > view.measuredHeight
                    }
                }
            }
        }
        if (mHandleView != null && isShow) {
            drawChild(canvas, mHandleView, drawingTime)
        }
    }

    override fun draw(c: Canvas?) {
        // Without a LinearLayoutManager this returns before super.draw, so nothing is drawn.
        val layoutManager = layoutManager as? LinearLayoutManager ?: return
        var listTop = 0
        if (layoutManager.findFirstVisibleItemPosition() < 2) {
            // While position 0 or 1 leads, the white fill starts at item 2's top, capped at the
            // view's height. Example: item 2 at 600 in a 900 px view fills 600 to 900, and an item
            // 2 that is not laid out fills nothing.
            listTop = Math.min(measuredHeight, layoutManager.findViewByPosition(2)?.top ?: measuredHeight)
        }
        c?.drawRect(0f, listTop.toFloat(), measuredWidth.toFloat(), measuredHeight.toFloat(), mBgPaint
        )
        super.draw(c)
    }

    /**
     * Layout manager whose smooth scrolls stop with the target item's top at the list's top.
     */
    class SnappingLinearLayoutManager  (context: Context,  orientation: Int, reverseLayout: Boolean) : LinearLayoutManager( context, orientation, reverseLayout) {

        override fun smoothScrollToPosition(recyclerView: RecyclerView, state: State?, position: Int) {
            val smoothScroller = TopSnappedSmoothScroller(recyclerView.context)
            smoothScroller.targetPosition = position
            startSmoothScroll(smoothScroller)
        }

        private inner class TopSnappedSmoothScroller(context: Context) : LinearSmoothScroller(context) {

            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                return this@SnappingLinearLayoutManager
                        .computeScrollVectorForPosition(targetPosition)
            }

            /**
             * SNAP_TO_START aligns the target's start with the list's start instead of the nearest
             * edge.
             */
            override fun getVerticalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_START
            }
        }
    }
}
