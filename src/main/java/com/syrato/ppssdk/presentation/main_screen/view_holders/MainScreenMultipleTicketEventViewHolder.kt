/*
 * Shows one event tile with its title, price, image and an all-tickets button, and reports taps
 * with the event that bind stored in the row's tag.
 */
package com.syrato.ppssdk.presentation.main_screen.view_holders

import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.imageUrl
import com.syrato.ppssdk.models.main.MainProductModel
import kotlin.math.roundToInt

class MainScreenMultipleTicketEventViewHolder(
        view: View,
        private val onItemClick: (MainProductModel) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val title: TextView = view.findViewById(R.id.event_title)
    private val image: ImageView = view.findViewById(R.id.event_image)
    private val price: TextView = view.findViewById(R.id.price)
    private val allButton: View = view.findViewById(R.id.all_ticket_button)


    init {
        view.setOnClickListener {
            (itemView.tag as? MainProductModel)?.also { onItemClick(it) }
        }

        // The width is set once per holder: half the screen width minus 24 dp at the system
        // density; for example, 1080 px at density 3 gives 540 - 72 = 468.
        val width = (view.resources.displayMetrics.widthPixels / 2 - 24* Resources.getSystem().displayMetrics.density).roundToInt()
        view.layoutParams = view.layoutParams.also { it.width = width }

    }


    fun bind(event: MainProductModel?) {
        title.text = event?.title
        price.text = event?.price


        image.imageUrl(event?.image)
        // INVISIBLE keeps the button's space, so every tile keeps the same layout; a null event or
        // a null hasTickets hides the button.
        allButton.visibility = if (event?.hasTickets == true) View.VISIBLE else View.INVISIBLE

        itemView.tag = event
    }
}
