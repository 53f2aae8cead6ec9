/*
 * Binds the three friend-list view holders to hand-built rows and reads the results back from
 * those rows. row() builds a frame with one image view and four text views, using the ids the
 * holders look up, so the same row serves every holder. The Picasso content provider is registered
 * first, so the holders can load images without further setup.
 */
package com.melrorel.adapters

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.melrorel.adapters.friends.FriendActivitiesViewHolder
import com.melrorel.adapters.friends.FriendCellViewHolder
import com.melrorel.adapters.friends.FriendListHeader
import com.melrorel.entities.DreamEntity
import com.melrorel.entities.PhotoEntity
import com.melrorel.entities.UserActivityEntity
import com.melrorel.entities.UserEntity
import com.melrorel.nationalparks.R
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FriendViewHoldersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        .also { Robolectric.setupContentProvider(PicassoProvider::class.java) }

    /** A row with the ids the holders look up (their layouts are not part of this project). */
    private fun row(): FrameLayout = FrameLayout(activity).apply {
        addView(AppCompatImageView(activity).apply { id = R.id.user_image })
        for (viewId in listOf(R.id.friend_activity_txt, R.id.user_name, R.id.user_mail, R.id.header))
            addView(AppCompatTextView(activity).apply { id = viewId })
    }

    /**
     * Returns the text as a CharSequence, keeping its spans for the checks below.
     */
    private fun text(view: View, id: Int) = view.findViewById<AppCompatTextView>(id).text

    @Test
    fun `friend rows show the activity sentence, the user and the header`() {
        val ann = UserEntity("Ann", "Lee", "ann@example.com", PhotoEntity(""))
        val activityRow = row()
        FriendActivitiesViewHolder(activityRow).bind(UserActivityEntity(UserEntity("Ann", "Lee", "", null), "added", DreamEntity("to visit", "Yosemite")))
        // The sentence joins the user's full name, the action, the dream's two parts and a fixed
        // ending.
        val sentence = text(activityRow, R.id.friend_activity_txt) as Spanned
        assertEquals("Ann Lee added to visit Yosemite to bucket list.", sentence.toString())
        // Exactly two style spans exist, one over the name and one over the dream. Sorting makes
        // the check independent of the order of the spans.
        assertEquals(listOf("Ann Lee", "to visit Yosemite"), sentence.getSpans(0, sentence.length, StyleSpan::class.java)
            .map { sentence.subSequence(sentence.getSpanStart(it), sentence.getSpanEnd(it)).toString() }.sorted())

        val clicked = ArrayList<Any?>()
        val cell = row()
        // The callback receives the clicked view. The test records that view's tag, which turns
        // out to be the bound user.
        FriendCellViewHolder(cell) { clicked += it.tag }.bind(ann)
        assertEquals(listOf("Ann Lee", "ann@example.com"), listOf(text(cell, R.id.user_name), text(cell, R.id.user_mail)).map { it.toString() })
        // Binding also gives the row view a fixed id.
        assertEquals(R.id.list_user_section, cell.id)
        cell.performClick()
        // One click gives one callback, carrying the user that was passed to bind.
        assertEquals(listOf<Any?>(ann), clicked)

        val header = row()
        FriendListHeader(header).bind("Friends")
        assertEquals("Friends", text(header, R.id.header).toString())
    }

    @Test
    fun `a recycled row bound to a user without a photo drops the earlier avatar`() {
        val activityRow = row()
        // A leftover drawable mimics a recycled row, so the test can check that binding clears it.
        activityRow.findViewById<AppCompatImageView>(R.id.user_image).setImageDrawable(ColorDrawable(0))
        FriendActivitiesViewHolder(activityRow).bind(UserActivityEntity(UserEntity("Bo", "Ray", "", null), "added", DreamEntity("to see", "Zion")))
        assertNull(activityRow.findViewById<AppCompatImageView>(R.id.user_image).drawable)

        val cell = row()
        val holder = FriendCellViewHolder(cell) {}
        // Each photo case starts from a row that has just been given a leftover drawable again.
        for (photo in listOf(null, PhotoEntity(""))) {
            cell.findViewById<AppCompatImageView>(R.id.user_image).setImageDrawable(ColorDrawable(0))
            holder.bind(UserEntity("Bo", "Ray", "bo@example.com", photo))
            assertNull(cell.findViewById<AppCompatImageView>(R.id.user_image).drawable)
        }
    }
}
