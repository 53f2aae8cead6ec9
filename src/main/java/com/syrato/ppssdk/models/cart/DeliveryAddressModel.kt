/*
 * Plain value holder for a delivery address, with name, address, city, postal code, phone, notes
 * and a remember flag.
 */
package com.syrato.ppssdk.models.cart

data class DeliveryAddressModel (
        val firstName: String,
        val secondName: String,
        val address1: String,
        val address2: String,
        val city: String,
        val postalCode: String,
        val phone: String,
        val otherInformation: String,
        val rememberAddress: Boolean

)
