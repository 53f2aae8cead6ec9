/*
 * Lint limits Int values marked with this annotation to HORIZONTAL (1) or VERTICAL (2), and the
 * annotation is kept at runtime.
 */
package com.syrato.ppssdk.utils

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@IntDef(HORIZONTAL, VERTICAL)
@Retention(AnnotationRetention.RUNTIME)
annotation class MainCellType

const val HORIZONTAL = 1
const val VERTICAL = 2
