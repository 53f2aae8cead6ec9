/*
 * Holds one refund line item, which Moshi reads from snake_case JSON through a generated adapter
 * and Android passes between components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must keep the same field order and types: two strings, one int, then
 * four amount strings.
 */
package com.syrato.ppssdk.models.refund

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RefundProduct(
	val id : String,
	val identifier : String,
	@Json(name = "selected_product")
	val selectedProduct : Int,
	@Json(name = "base_amount")
	val baseAmount : String,
	@Json(name = "discount_amount")
	val discountAmount : String,
	@Json(name = "final_amount")
	val finalAmount : String,
	@Json(name = "tax_amount")
	val taxAmount : String
	) : Parcelable {

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(id)
		parcel.writeString(identifier)
		parcel.writeInt(selectedProduct)
		parcel.writeString(baseAmount)
		parcel.writeString(discountAmount)
		parcel.writeString(finalAmount)
		parcel.writeString(taxAmount)
	}

	override fun describeContents(): Int {
		// Returns 0 because nothing with special marshalling, such as a file descriptor, is
		// written.
		return 0
	}

	class Creator : Parcelable.Creator<RefundProduct> {
		override fun createFromParcel(parcel: Parcel): RefundProduct {
			// Reads back in write order; each !! throws if a string slot holds null, which the
			// non-null fields never write.
			return RefundProduct(
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readInt(),
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readString()!!)
		}

		override fun newArray(size: Int): Array<RefundProduct?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<RefundProduct> = Creator()
	}
}
