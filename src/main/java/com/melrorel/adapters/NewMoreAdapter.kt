/*
 * Shows navigation menu entries as a list of cells, each with an icon and a name drawn in one tint
 * color, and reports a tapped entry to an optional listener. onCreateViewHolder inflates a cell
 * and builds a holder, which applies the tint and sets its click listener once. onBindViewHolder
 * then hands the entry at each position to bind. bind stores the entry in the cell's tag, and the
 * click listener reads the tag back at tap time, so a recycled cell reports whichever entry it
 * currently shows.
 */
package com.melrorel.adapters

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.melrorel.component.TintableImageView
import com.melrorel.entities.NavigationMenuItemEntity
import com.melrorel.nationalparks.R
import com.melrorel.utils.svg.SvgUtils

class NewMoreAdapter (private val inflater: LayoutInflater, private val items: List<NavigationMenuItemEntity>, private val tintColor: Int, private val moreAdapterListener: MoreAdapterListener?): RecyclerView.Adapter<NewMoreAdapter.MoreViewHolder>() {

    fun interface MoreAdapterListener {
        fun onItemClicked(item: NavigationMenuItemEntity)
    }


    class MoreViewHolder(
        itemView: View,
        tintColor: Int,
        private val moreAdapterListener: MoreAdapterListener?): RecyclerView.ViewHolder(itemView) {
        private val icon: TintableImageView = itemView.findViewById<TintableImageView>(R.id.cell_image)
        private val name: TextView = itemView.findViewById<TextView>(R.id.cell_name)

        fun bind(item: NavigationMenuItemEntity) {
            // Paths ending in "svg" load through SvgUtils and other files load through Picasso.
            // With no file, resource id 0 clears the icon so the cell does not keep the icon of
            // the entry it showed before.
            val image = item.iconFile
            if (image != null && image.absolutePath.endsWith("svg")) {
                SvgUtils.getRequestBuilder(itemView).load(image).into(icon)
            } else if (image != null) {
                Picasso.get().load(image).into(icon)
            } else {
                icon.setImageResource(0)
            }
            name.text = item.name
            itemView.tag = item
        }
        init {
            name.setTextColor(tintColor)
            icon.setColorFilter(ColorStateList.valueOf(tintColor))
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // If the cell is tapped before any bind, or its tag is not an entry, the cast
                    // gives null and nothing is reported.
                    val item = v?.tag as? NavigationMenuItemEntity
                    item?.let {
                        moreAdapterListener?.onItemClicked(it)
                    }
                }
            })

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreViewHolder {
        // attachToRoot is false because RecyclerView adds the cell to the parent itself.
        val view = inflater.inflate(R.layout.more_item_cell, parent, false)
        return MoreViewHolder(view, tintColor, moreAdapterListener)
    }

    override fun onBindViewHolder(holder: MoreViewHolder, position: Int) {
        val menuItem = items.get(position)
        holder.bind(menuItem)
    }

    override fun getItemCount(): Int {
        return items.count()
    }
}
