/*
 * Four toolbar button kinds: back, search, filter and cart.
 */
package com.syrato.ppssdk.utils

internal enum class ToolbarButton {
    BACK, SEARCH, FILTER, CART
}
