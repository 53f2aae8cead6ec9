/*
 * Fills one row of the friends' activity feed: bind clears the recycled avatar, loads the user's
 * photo through Picasso, and builds one sentence from the user's full name, the action, and the
 * dream's verb and short name. The name and the verb-plus-dream part are set in bold.
 */
package com.melrorel.adapters.friends

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.melrorel.entities.UserActivityEntity
import com.melrorel.nationalparks.R

class  FriendActivitiesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val statusText: AppCompatTextView = itemView.findViewById(R.id.friend_activity_txt)
    private val image: AppCompatImageView = itemView.findViewById(R.id.user_image)

    fun bind(userActivityEntity: UserActivityEntity) {
        // A recycled row drops the earlier user's avatar, and any load of it still under way.
        Picasso.get().cancelRequest(image)
        image.setImageDrawable(null)
        // The avatar is requested only when both user and photo are non-null; otherwise the image
        // stays empty.
        userActivityEntity.user?.photo?.let {
            Picasso.get().load(userActivityEntity.user.photo.url).into(image)
        }
        val spanedString = SpannableStringBuilder(
              userActivityEntity.user.fullName + " " +
                userActivityEntity.action + " " +
                userActivityEntity.dream.partial_action_verb + " " +
                userActivityEntity.dream.partial_short_name + " to bucket list.")


        // Bold the user's name and the "verb + dream name" part of the sentence
        spanedString.setSpan(StyleSpan(Typeface.BOLD), 0, userActivityEntity.user.fullName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This span starts after the name, a space, the action and a space, and ends after the
        // verb, a space and the dream name. For example, a 3-letter name, a 5-letter action and a
        // 4-letter verb and dream name give a span from 10 to 19.
        spanedString.setSpan(StyleSpan(Typeface.BOLD), (userActivityEntity.user.fullName.length + 2) + userActivityEntity.action.length , (userActivityEntity.user.fullName.length + 3) + userActivityEntity.action.length + userActivityEntity.dream.partial_action_verb.length + userActivityEntity.dream.partial_short_name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        statusText.text = spanedString
    }
}
