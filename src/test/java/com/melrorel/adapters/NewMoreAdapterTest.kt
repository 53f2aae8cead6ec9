/*
 * Shows two menu items in a RecyclerView through NewMoreAdapter and checks the resulting cells.
 * Names must show in the given colour and icons must be tinted with SRC_ATOP. An SVG file must
 * load as a PictureDrawable, and an item without a file must get no icon. Taps must be reported in
 * the order they happen.
 */
package com.melrorel.adapters

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.PictureDrawable
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrorel.component.TintableImageView
import com.melrorel.entities.NavigationMenuItemEntity
import com.melrorel.nationalparks.R
import com.squareup.picasso.PicassoProvider
import com.syrato.ppssdk.TestShop
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewMoreAdapterTest {

    @Test
    fun `cells show tinted icons and names and report the tapped item`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // A minimal 24 by 24 SVG, written to a temporary file, gives the first item a real icon
        // file to load.
        val svg = File(Files.createTempDirectory("more").toFile(), "map.svg").apply {
            writeText("""<svg xmlns="http://www.w3.org/2000/svg" width="24" height="24"><rect width="24" height="24"/></svg>""")
        }
        val items = listOf(NavigationMenuItemEntity("Map", svg), NavigationMenuItemEntity("Friends", null))
        val tapped = ArrayList<NavigationMenuItemEntity>()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = NewMoreAdapter(LayoutInflater.from(activity), items, Color.RED) { tapped += it }
        activity.setContentView(list)
        // Lets the RecyclerView lay out, so that both view holders exist.
        TestShop.idle(300)

        // The !! fails at once if a holder was not laid out.
        val cells = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        val icons = cells.map { it.findViewById<TintableImageView>(R.id.cell_image) }
        assertEquals(listOf("Map", "Friends"), cells.map { it.findViewById<TextView>(R.id.cell_name).text.toString() })
        assertEquals(listOf(Color.RED, Color.RED), cells.map { it.findViewById<TextView>(R.id.cell_name).currentTextColor })
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), icons[0].colorFilter)
        // The icon loads asynchronously, so the test polls for up to five seconds.
        assertTrue("svg icon loaded", TestShop.waitFor(5000) { icons[0].drawable is PictureDrawable })
        assertNull(icons[1].drawable)

        // Tapping in reverse order shows that each cell reports its own item, not the items in
        // position order.
        cells[1].performClick()
        cells[0].performClick()
        assertEquals(listOf(items[1], items[0]), tapped)
    }
}
