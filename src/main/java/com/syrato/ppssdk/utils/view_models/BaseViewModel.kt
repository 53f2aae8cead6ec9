/*
 * Turns a thrown error into a user-facing message and posts it to mError, which views observe
 * through the read-only error LiveData. After half a second an empty string is posted.
 */
package com.syrato.ppssdk.utils.view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.syrato.ppssdk.models.ServerError
import com.syrato.ppssdk.utils.parse.Parser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import retrofit2.HttpException

abstract class BaseViewModel : ViewModel() {

    val mError = MutableLiveData<String>()
    internal val error: LiveData<String> = mError

    suspend fun handleError(error: Throwable) {
        withContext(Dispatchers.IO) {
            val message: String = if (error is HttpException) {
                // HTTP 403 is reported as the bare text "403" instead of parsing the response
                // body.
                if (error.code() == 403) {
                    "403"
                } else {
                    // Reading the error body is blocking I/O, and it runs here on the IO
                    // dispatcher.
                    when (val msg = error.response()?.errorBody()?.string()) {
                        null -> error.localizedMessage ?: ""
                        else -> {
                            val parsed = kotlin.runCatching {
                                Parser.fromJson(msg, ServerError::class.java)
                            }
                            // A body that cannot be parsed as ServerError JSON gives the fixed
                            // unavailable text. Parsed JSON without an errorMessage falls back to
                            // the exception's message.
                            if (parsed.isFailure) {
                                "The server is temporary unavailable. Please try again later."
                            } else {
                                parsed.getOrNull()?.errorMessage ?: error.localizedMessage ?: ""
                            }
                        }
                    }
                }
            } else {
                error.localizedMessage ?: ""
            }
            // A blank message is not posted, but the reset below still runs.
            if (message.isNotBlank()) {
                mError.postValue(message)
            }
            // Reset the error shortly after so the same message can be shown again
            delay(500)
            mError.postValue("")
        }
    }

    fun clearErrorMessage() {
        mError.postValue("")
    }

}
