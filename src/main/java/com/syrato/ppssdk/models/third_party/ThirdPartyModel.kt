package com.syrato.ppssdk.models.third_party

import android.os.Parcelable
import java.util.Date

/**
 * Common shape for third-party items; Parcelable so implementations can be put into parcels.
 */
interface ThirdPartyModel: Parcelable {
    fun getTrdPId() : String
    fun getTrdPTitle() : String
    fun getTrdPDescription() : String
    fun getTrdPEndDate(): Date
    fun getTrdPStartDate(): Date
    fun getTrdPImage(): String
}
