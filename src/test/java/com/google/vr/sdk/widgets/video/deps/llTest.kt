/*
 * Checks three constructors of ll. For each, the test reads twelve fields, h through s, into a
 * list in a fixed order and compares that list with the expected values.
 */
package com.google.vr.sdk.widgets.video.deps

import android.graphics.Bitmap
import android.graphics.Color
import android.text.Layout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class llTest {
    private fun fields(cue: ll) = listOf(cue.h, cue.i, cue.j, cue.k, cue.l, cue.m, cue.n, cue.o, cue.p, cue.q, cue.r, cue.s)

    @Test
    fun `constructors fill the cue and leave the rest unset`() {
        assertEquals(listOf("Hi", null, null, ll.a, ll.b, ll.b, ll.a, ll.b, ll.a, ll.a, false, Color.BLACK), fields(ll("Hi")))

        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // The field order differs from the argument order. Here 0.2f and 2 land in k and m, 0.1f
        // and 1 land in n and o, and l holds 0.
        assertEquals(listOf(null, null, bitmap, 0.2f, 0, 2, 0.1f, 1, 0.3f, 0.4f, false, Color.BLACK),
            fields(ll(bitmap, 0.1f, 1, 0.2f, 2, 0.3f, 0.4f)))

        assertEquals(listOf("Hi", Layout.Alignment.ALIGN_CENTER, null, 0.5f, 1, 2, 0.6f, 0, 0.8f, ll.a, true, Color.RED),
            fields(ll("Hi", Layout.Alignment.ALIGN_CENTER, 0.5f, 1, 2, 0.6f, 0, 0.8f, true, Color.RED)))
    }
}
