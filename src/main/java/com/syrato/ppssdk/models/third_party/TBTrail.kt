/*
 * Adapts a trail record to the ThirdPartyModel shape, taking its id, its name and its photo's URL.
 */
package com.syrato.ppssdk.models.third_party

import kotlinx.android.parcel.Parcelize
import java.util.Date

@Parcelize
data class TBTrail(
    private val id: String,
    private val photo: TBPhoto,
    private val name: String
): ThirdPartyModel{
    override val trdPId: String get() = id

    override val trdPTitle: String get() = name

    override val trdPDescription: String get() = ""

    /**
     * Both dates are made fresh on each read, so they hold the current time and not trail data.
     */
    override val trdPEndDate: Date get() = Date()

    override val trdPStartDate: Date get() = Date()

    override val trdPImage: String get() = photo.url
}
