/*
 * Five int constants for QR status, with an IntDef annotation that lets lint limit annotated
 * values to them.
 */
@file:JvmName("QrStatusTypeKt")

package com.syrato.ppssdk.utils

import androidx.annotation.IntDef

@IntDef(QR_INIT, QR_READ, QR_SEND, QR_WS_SUCCESS, QR_WS_FAIL)
annotation class QrStatusType

const val QR_INIT = 0
const val QR_READ = 1
const val QR_SEND = 2
const val QR_WS_SUCCESS = 3
const val QR_WS_FAIL = 4
