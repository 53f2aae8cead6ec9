/*
 * Holder for the empty spacer rows; it binds no data.
 */
package com.syrato.ppssdk.views.picker

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PickerEmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
