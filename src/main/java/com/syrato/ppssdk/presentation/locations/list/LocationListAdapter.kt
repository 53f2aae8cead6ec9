package com.syrato.ppssdk.presentation.locations.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.location.Location

/**
 * Adapter for the list of locations displayed to the user.
 *
 * @param onItemClick Lambda function called when a location item is clicked.
 */
class LocationListAdapter(
    private val onItemClick: (Location) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new array always redraws every row; there is no diffing against the previous
     * array.
     */
    var data: Array<Location> = emptyArray()
        set(newData) {
            field = newData
            notifyDataSetChanged()
        }

    /**
     * Returns the total number of location items in the list.
     */
    override fun getItemCount(): Int = data.size

    /**
     * Inflates the item layout and returns a ViewHolder for location item.
     *
     * @param parent The parent [ViewGroup] for the view holder.
     * @param viewType The type of view (not used in this implementation).
     * @return A [LocationItemViewHolder] instance.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.pps_sdk_row_location_item, parent, false)
        // Each holder gets the same click lambda, so a row click reports the bound Location to the
        // owner.
        return LocationItemViewHolder(view, onItemClick)
    }

    /**
     * Binds the location data to the corresponding ViewHolder.
     *
     * @param holder The [RecyclerView.ViewHolder] for the item.
     * @param position The index of the item in the data array.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is LocationItemViewHolder) {
            val location = data[position]
            holder.bind(location)
        }
    }
}
