/*
 * Holds one display configuration read from JSON keys such as main_image and main_categories, with
 * an optional theme and details. Equality and hashing are written by hand so that the categories
 * array is compared by its contents.
 */
package com.syrato.ppssdk.models.config

import com.syrato.ppssdk.models.main.Category
import com.squareup.moshi.Json

data class DisplayConfig(
    val id: String,
    @Json(name = "main_image") val mainImage: String,
    @Json(name = "branding_image") val brandingImage: String,
    @Json(name = "main_categories") val mainCategories: Array<Category>,
    @Json(name = "theme") val theme: Theme?,
    val details: DisplayDetail?
) {
    fun getShowDonations(): Boolean {
        // Returns false when details is null, so a config without details never shows donations.
        return details != null && details.showDonation
    }

    // details is not part of equality or the hash code
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DisplayConfig

        if (id != other.id) return false
        if (mainImage != other.mainImage) return false
        if (brandingImage != other.brandingImage) return false
        // Under ==, arrays compare by identity, so contentEquals checks the categories element by
        // element.
        if (!mainCategories.contentEquals(other.mainCategories)) return false
        if (theme != other.theme) return false

        return true
    }

    /**
     * Mixes in exactly the fields that equals checks, so equal configs hash alike; a null theme
     * adds 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + mainImage.hashCode()
        result = 31 * result + brandingImage.hashCode()
        result = 31 * result + mainCategories.contentHashCode()
        result = 31 * result + (theme?.hashCode() ?: 0)
        return result
    }
}
