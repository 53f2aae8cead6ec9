/*
 * Turns a throwable into a message, preferring errorMessage from a parsed HTTP error body, then
 * localizedMessage, then an empty string.
 */
package com.syrato.ppssdk.extensions

import com.syrato.ppssdk.models.ServerError
import com.syrato.ppssdk.utils.parse.Parser
import retrofit2.HttpException

/**
 * Extract custom error message from the exception
 */
fun Throwable.customErrorMsg(): String {
    if (this is HttpException) {
        // Reading the body consumes it, so it can't be read again later.
        val errorStr = response()?.errorBody()?.string()
        if (errorStr != null) {
            // A parse exception here yields an empty string, not localizedMessage.
            return runCatching {
                val errorData = Parser.fromJson(errorStr, ServerError::class.java)
                errorData?.errorMessage ?: localizedMessage ?: ""
            }.getOrDefault("")
        }
    }

    return localizedMessage ?: ""
}
