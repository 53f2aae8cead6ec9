/*
 * Feeds ScrapbookGalleryImageAdapter lists of photo models and checks the rows it derives. For
 * each row it checks the view type and the span in the GridLayoutManager, which the adapter
 * installs on the RecyclerView. It also checks which item a click on a bound cell reports.
 */
package com.melrorel.adapters

import android.app.Activity
import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrorel.entities.realm.PhotoOrVideoRealmModel
import com.melrorel.nationalparks.R
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScrapbookGalleryImageAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        .also { Robolectric.setupContentProvider(PicassoProvider::class.java) }
    private val clicked = ArrayList<Any?>()
    private val adapter = ScrapbookGalleryImageAdapter(activity) { clicked += it.tag }
    private val list = RecyclerView(activity).apply { adapter = this@ScrapbookGalleryImageAdapterTest.adapter }

    private fun photos(n: Int) = ArrayList((1..n).map { PhotoOrVideoRealmModel("", "", it % 2 == 0, false) })

    /** Adapter rows as (view type, span): 0 single image, 1 vertical pair, 2 layout view. */
    private fun rows() = (0 until adapter.itemCount).map {
        adapter.getItemViewType(it) to (list.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(it)
    }

    private fun bound(position: Int): View =
        adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView

    @Test
    fun `twelve images fill the grid in the 12-image pattern and clicks carry the item`() {
        val images = photos(12)
        adapter.refresh(images)

        // Twelve images make ten rows. The two type 1 rows hold two images each, so 8 singles plus
        // 2 pairs account for all twelve.
        assertEquals(listOf(0 to 1, 0 to 1, 0 to 1, 0 to 2, 1 to 1, 0 to 1, 0 to 1, 0 to 1, 1 to 1, 0 to 2), rows())
        bound(4).findViewById<View>(R.id.square_content_bottom).performClick()
        bound(9).findViewById<View>(R.id.square_content).performClick()
        // Row 4's bottom cell is image 5 and row 9 is image 11, which shows the click tags are the
        // models themselves.
        assertEquals(listOf<Any?>(images[5], images[11]), clicked)
    }

    @Test
    fun `header rows and a leading view shift the pattern, and a lone leftover is a single cell`() {
        val top = photos(1)
        adapter.refresh(R.layout.more_item_cell, top, R.layout.more_item_cell, photos(4))
        // The header and the single top photo each fill a three-span row. The layout view then
        // takes one span and shifts the pattern for the four photos, and the last photo is left as
        // a lone single cell.
        assertEquals(listOf(2 to 3, 0 to 3, 2 to 1, 0 to 1, 0 to 1, 0 to 2, 0 to 1), rows())

        val holder = adapter.createViewHolder(list, adapter.getItemViewType(2))
        // Binding twice into the same holder must not add the layout twice, so the card keeps one
        // child.
        repeat(2) { adapter.bindViewHolder(holder, 2) }
        val card = holder.itemView.findViewById<CardView>(R.layout.more_item_cell)
        assertEquals(1, card.childCount)
        card.performClick()
        bound(1).findViewById<View>(R.id.square_content).performClick()
        // A click on the layout card reports null, and a click on the top photo reports that
        // photo.
        assertNull(clicked[0])
        assertEquals(top[0], clicked[1])
    }
}
