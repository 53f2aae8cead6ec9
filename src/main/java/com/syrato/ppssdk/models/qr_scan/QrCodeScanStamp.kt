/*
 * Holds one QR scan record: the device, the customer's email and name, the purchased product, a
 * first-scan flag and the scan time as text. It is decoded from JSON by a Moshi-generated adapter
 * and passed between Android components as a Parcelable. The Parcel constructor must read the
 * fields in exactly the order writeToParcel writes them.
 */
package com.syrato.ppssdk.models.qr_scan

import android.os.Parcel
import android.os.Parcelable
import com.syrato.ppssdk.models.order.PurchaseProduct
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QrCodeScanStamp(
    val device: DeviceModel,
    val email: String,
    @Json(name="purchased_product") val purchaseProduct: PurchaseProduct,
    @Json(name="is_first_scan") val isFirstScan : Boolean,
    @Json(name="scanned_at") val scannedAt : String,
    @Json(name="first_name") val firstName : String,
    @Json(name="last_name") val lastName : String
) : Parcelable {
    /**
     * The nested objects are rebuilt through their CREATORs with no type marker, which matches the
     * inline writes in writeToParcel. Any nonzero int reads back as true.
     */
    constructor(parcel: Parcel) : this(
        DeviceModel.CREATOR.createFromParcel(parcel),
        parcel.readString()!!,
        PurchaseProduct.CREATOR.createFromParcel(parcel),
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        device.writeToParcel(parcel, 0)
        parcel.writeString(email)
        purchaseProduct.writeToParcel(parcel, 0)
        // The Boolean is stored as an int: true is written as 1 and false as 0.
        parcel.writeInt(if (isFirstScan) 1 else 0)
        parcel.writeString(scannedAt)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QrCodeScanStamp> {
        override fun createFromParcel(parcel: Parcel): QrCodeScanStamp {
            return QrCodeScanStamp(parcel)
        }

        override fun newArray(size: Int): Array<QrCodeScanStamp?> {
            return arrayOfNulls(size)
        }
    }
}
