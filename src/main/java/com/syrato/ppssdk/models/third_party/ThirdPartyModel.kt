/*
 * Common read-only parcelable shape for third-party items: id, title, description, dates and
 * image.
 */
package com.syrato.ppssdk.models.third_party

import android.os.Parcelable
import java.util.Date

interface ThirdPartyModel: Parcelable {
    val trdPId : String
    val trdPTitle : String
    val trdPDescription : String
    val trdPEndDate: Date
    val trdPStartDate: Date
    val trdPImage: String
}
