/*
 * A plain holder for a section heading row that binds no data.
 */
package com.syrato.ppssdk.presentation.combo_detail.view_holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SectionNameViewHolder(view: View) : RecyclerView.ViewHolder(view)
