/*
 * Data class holding a single code string, with only the generated equality, copy and toString
 * behaviour.
 */
package com.syrato.ppssdk.models

data class Test(val code: String)
