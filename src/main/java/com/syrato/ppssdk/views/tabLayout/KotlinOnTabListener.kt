/*
 * Adapts TabLayout's three-callback listener to lambdas: every selection calls onTabSelect, while
 * unselect and reselect do nothing when their lambdas are null.
 */
package com.syrato.ppssdk.views.tabLayout

import com.google.android.material.tabs.TabLayout

class KotlinOnTabListener (
    val onTabSelect: (TabLayout.Tab?) -> Unit,
    val onTabUnselected: ((TabLayout.Tab?) -> Unit)? = null,
    val onTabReselected: ((TabLayout.Tab?) -> Unit)? = null
) : TabLayout.OnTabSelectedListener {

    override fun onTabReselected(tab: TabLayout.Tab?) {
        onTabReselected?.invoke(tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        onTabUnselected?.invoke(tab)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        onTabSelect.invoke(tab)
    }
}
