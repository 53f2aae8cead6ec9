package com.syrato.ppssdk.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

/**
 * Draws the drawable, with its color filter, at its intrinsic size (at least 1px a side) into a
 * bitmap for a map marker. Changes the drawable's bounds.
 */
fun Drawable.toBitmapDescriptor(): BitmapDescriptor {
    val bitmap = Bitmap.createBitmap(
        intrinsicWidth.coerceAtLeast(1),
        intrinsicHeight.coerceAtLeast(1),
        Bitmap.Config.ARGB_8888
    )
    setBounds(0, 0, bitmap.width, bitmap.height)
    draw(Canvas(bitmap))
    return BitmapDescriptorFactory.fromBitmap(bitmap)
}
