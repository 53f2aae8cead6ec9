/*
 * Combines a third-party event with a product into one MainProductModel and DetailModel. Title,
 * image and description come from the event. Id, price, ticket variants, quantity and the
 * remaining fields come from the product. Either source may be null, and it then yields empty
 * strings, false, zero or an empty list. Parceling writes the event first, then a 0/1 presence
 * flag followed by the product, and the Parcel constructor reads them back in that order.
 */
package com.syrato.ppssdk.models.main

import android.os.Parcel
import android.os.Parcelable

import com.syrato.ppssdk.models.products.Product
import com.syrato.ppssdk.models.third_party.DetailModel
import com.syrato.ppssdk.models.third_party.ThirdPartyModel
import com.syrato.ppssdk.models.tickets.TicketModel

class MainProductWrapper(
    private val thirdPartyEvent: ThirdPartyModel?,
    private val product: Product?
) : MainProductModel, DetailModel, Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readParcelable(MainProductWrapper::class.java.classLoader),
        if (parcel.readInt() == 0) null else Product.CREATOR.createFromParcel(parcel)
    )
    override val id: String
        get() = product?.id ?: ""
    override val title: String
        get() = thirdPartyEvent?.trdPTitle ?: ""
    override val image: String
        get() = thirdPartyEvent?.trdPImage ?: ""
    override val price: String
        get() = product?.price ?: ""
    override val date: String
        get() = ""

    override val description: String
        get() = thirdPartyEvent?.trdPDescription ?: ""
    override val hasTickets: Boolean
        get() =  product?.variants != null && product.variants.isNotEmpty()
    override val tickets: List<TicketModel>
        get() = product?.variants ?: emptyList()

    override var quantity: Int
        get() = if (product != null) product.quantity else 0
        set(value) {
            product?.quantity = value
        }
    override val singleTicket: Boolean
        get() = product?.singleTicket ?: false
    override val placeName: String
        get() = ""
    override val singleTicketId: String
        get() = product?.singleTicketId ?: ""
    override val subtitle: String
        get() = product?.subtitle ?: ""

    /**
     * Not written to the parcel, so a wrapper rebuilt from a Parcel starts with false.
     */
    override var favored: Boolean = false

    override val required: Boolean
        get() = product?.requiredTimeSlots ?: false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(thirdPartyEvent, flags)
        // The flag tells the Parcel constructor whether a Product record follows.
        if (product == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            product.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<MainProductWrapper> {
        override fun createFromParcel(parcel: Parcel): MainProductWrapper {
            return MainProductWrapper(parcel)
        }

        override fun newArray(size: Int): Array<MainProductWrapper?> {
            return arrayOfNulls(size)
        }
    }
}
