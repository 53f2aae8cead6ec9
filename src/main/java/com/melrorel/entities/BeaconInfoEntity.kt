package com.melrorel.entities

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BeaconInfoEntity(val mac: String, val isActive_beacon: Boolean, val frequency: Int) : Parcelable
