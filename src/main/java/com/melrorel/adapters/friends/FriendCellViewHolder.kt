/*
 * Shows one friend in a list with avatar, full name and email. The click listener passed in is set
 * once on the row, and bind tags the row with its UserEntity so that listener can tell which user
 * was tapped.
 */
package com.melrorel.adapters.friends

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.melrorel.entities.UserEntity
import com.melrorel.nationalparks.R

class FriendCellViewHolder(itemView: View, onClick: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
    private val image: AppCompatImageView = itemView.findViewById(R.id.user_image)
    private val name: AppCompatTextView = itemView.findViewById(R.id.user_name)
    private val email: AppCompatTextView = itemView.findViewById(R.id.user_mail)

    init {
        // Every row built here gets the same view id.
        itemView.id = R.id.list_user_section


        itemView.setOnClickListener(onClick)
    }

    fun bind(userEntity: UserEntity) {
        itemView.tag = userEntity

        // A recycled row drops the earlier user's avatar, and any load of it still under way.
        Picasso.get().cancelRequest(image)
        image.setImageDrawable(null)
        userEntity.photo?.let {
            // An avatar load starts only for a non-null, non-empty URL; otherwise the cleared
            // image stays empty.
            if(userEntity.photo.url != null && userEntity.photo.url.isNotEmpty()){
                Picasso.get().load(userEntity.photo.url).into(image)
            }

        }
        name.text = (userEntity.firstName + " " + userEntity.lastName)
        email.text = userEntity.email

    }
}
