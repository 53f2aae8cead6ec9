package com.syrato.ppssdk.models.third_party

import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * Trails carry no dates or description, so both dates are the current time at each call and the
 * description is blank.
 */
@Parcelize
data class TBTrail(
    private val id: String,
    private val photo: TBPhoto,
    private val name: String
): ThirdPartyModel{
    override fun getTrdPId(): String = id

    override fun getTrdPTitle(): String = name

    override fun getTrdPDescription(): String = ""

    override fun getTrdPEndDate(): Date = Date()

    override fun getTrdPStartDate(): Date = Date()

    override fun getTrdPImage(): String = photo.url
}
