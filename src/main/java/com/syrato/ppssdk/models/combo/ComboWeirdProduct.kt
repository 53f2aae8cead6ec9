package com.syrato.ppssdk.models.combo

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

/**
 * The false default matches getRequireDate in ComboVariants, which also returns false when no
 * product is set.
 */
@Parcelize
data class ComboWeirdProduct(
    /**
     * @property [requiredTimeSlots] whether we should select a date/time slot for our product (ticket)
     */
    @Json(name = "are_required_time_slots")
    val requiredTimeSlots: Boolean = false
) : Parcelable
