/*
 * Marker interface grouping models that must be Parcelable, such as MainSection.
 */
package com.syrato.ppssdk.models.main

import android.os.Parcelable

interface MainModel : Parcelable
