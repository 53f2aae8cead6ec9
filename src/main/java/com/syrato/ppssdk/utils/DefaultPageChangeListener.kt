/*
 * Implements all three ViewPager page-change callbacks with empty bodies, so a registered instance
 * ignores every scroll, selection and state event.
 */
package com.syrato.ppssdk.utils

import androidx.viewpager.widget.ViewPager

/**
 * Does nothing; subclasses override only the callbacks they need.
 */
open class DefaultPageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
