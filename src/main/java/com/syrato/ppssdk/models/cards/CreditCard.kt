package com.syrato.ppssdk.models.cards

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.stripe.android.model.CardBrand
import com.syrato.ppssdk.presentation.payments.confirmation.ConfirmationType
import java.util.Locale

/**
 * A card saved on the server; paying with it sends its id.
 */
data class CreditCard(
    val id: String,
    override val last4: String,
    val operator: CardType?,
    @Json(name = "exp_month") val expMonth: Int,
    @Json(name = "exp_year") val expYear: Int,
    @Json(name = "is_default") val isDefault: Boolean = false,
    @Json(name = "first_name") val firstName: String? = null,
    @Json(name = "last_name") val lastName: String? = null,
    override var selected: Boolean = false
) : CardModel {

    override val extra: String
        get() = if (isDefault) "Default" else ""

    override val type: ConfirmationType
        get() = ConfirmationType.CREDIT_CARD

    override val logo: Int
        get() = (operator?.brand ?: CardBrand.Unknown).icon

    /**
     * Month and two-digit year, e.g. "04/27".
     */
    override val expireDate: String
        get() = String.format(Locale.US, "%02d/%02d", expMonth, expYear % 100)

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString()!!,
        parcel.readString()?.let { CardType.valueOf(it) },
        parcel.readInt(), parcel.readInt(), parcel.readInt() != 0,
        parcel.readString(), parcel.readString(), parcel.readInt() != 0,
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(last4)
        dest.writeString(operator?.name)
        dest.writeInt(expMonth)
        dest.writeInt(expYear)
        dest.writeInt(if (isDefault) 1 else 0)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CreditCard> {

        override fun createFromParcel(source: Parcel): CreditCard {
            return CreditCard(source)
        }

        override fun newArray(size: Int): Array<CreditCard?> {
            return arrayOfNulls(size)
        }
    }
}
