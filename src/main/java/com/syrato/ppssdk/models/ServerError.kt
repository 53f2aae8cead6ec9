/*
 * Models a server error with optional message and detail, and picks one as errorMessage.
 */
package com.syrato.ppssdk.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ServerError(var message: String?, var detail: String?) {
    /**
     * Set once at construction: message if non-null, else detail, else an empty string. Later
     * changes to message or detail do not update it.
     */
    val errorMessage: String

    init {
        errorMessage = if (message != null) {
            message!!
        } else {
            detail ?: ""
        }
    }
}
