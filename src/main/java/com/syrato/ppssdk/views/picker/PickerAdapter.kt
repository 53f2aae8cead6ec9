/*
 * Places the items between one spacer row above and one below, so the first and last items can
 * reach the picker's middle. An item's adapter position is its array index plus one.
 * selectedPosition holds an adapter position, and changing it rebinds the old and new rows so that
 * only one is highlighted. Row clicks pass the adapter position to onItemClick, which
 * CustomPickerView points at its selectPosition.
 */
package com.syrato.ppssdk.views.picker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R

class PickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: Array<out PickerListItem>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Starts at 1, the first real item. Assigning the current value again refreshes that row
     * twice.
     */
    var selectedPosition: Int = 1
        set(value) {
            val oldValue = field
            field = value
            notifyItemChanged(oldValue)
            notifyItemChanged(field)
        }

    internal var onItemClick: (Int) -> Unit = {}

    // One empty spacer row at the top and one at the bottom
    override fun getItemCount() = (items?.size ?: 0) + 2

    /**
     * The two layout resource ids also serve as the view type values.
     */
    override fun getItemViewType(position: Int) =
            if (position == 0 || position == itemCount - 1) {
                R.layout.pps_sdk_row_picker_empty
            } else {
                R.layout.pps_sdk_row_picker
            }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == R.layout.pps_sdk_row_picker_empty) {
            return PickerEmptyViewHolder(inflater.inflate(R.layout.pps_sdk_row_picker_empty,
                    parent,
                    false))
        }
        return PickerViewHolder(inflater.inflate(R.layout.pps_sdk_row_picker, parent, false), onItemClick)
    }

    /**
     * Spacer holders fail the cast and bind nothing; real rows read items[position - 1].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? PickerViewHolder)?.bind(items?.get(position - 1), position == selectedPosition)
    }

}
