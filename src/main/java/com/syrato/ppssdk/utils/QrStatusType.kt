package com.syrato.ppssdk.utils

import androidx.annotation.IntDef

/**
 * Lint accepts only these constants where this annotation marks an int.
 */
@IntDef(QR_INIT, QR_READ, QR_SEND, QR_WS_SUCCESS, QR_WS_FAIL)
annotation class QrStatusType
