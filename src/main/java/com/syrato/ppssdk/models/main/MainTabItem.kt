/*
 * Holds a tab's integer icon, its name and an integer type.
 */
package com.syrato.ppssdk.models.main

data class MainTabItem(
    val icon: Int,
    val name: String,
    val type: Int
)
