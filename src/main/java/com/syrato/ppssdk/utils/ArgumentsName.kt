/*
 * String constants naming the cart arguments: the cart object, success or failure, lock and
 * unlock, an error, and size changes.
 */
package com.syrato.ppssdk.utils

object ArgumentsName {
    const val CART_OBJ = "cart"
    const val CART_SUCCESS = "success"
    const val CART_FAILED = "failed"
    const val CART_LOCK = "lock"
    const val CART_UNLOCK = "unlock"
    const val CART_ERROR = "cart_error"
    const val CART_SIZE = "size"
    const val CART_SIZE_CHANGE = "cart_size_change_intent_argument"
}
