/*
 * Runs the password-reset request on a background coroutine and reports the outcome through
 * LiveData. resetPasswordSuccess carries the success flag and the base class's mError carries
 * messages. Thrown exceptions go to handleError, while HTTP responses are split into failure and
 * success branches.
 */
package com.syrato.ppssdk.presentation.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syrato.ppssdk.models.login.LoginErrorResponse
import com.syrato.ppssdk.network.login.LoginRepository
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ForgotPasswordViewModel : BaseViewModel() {

    private val _repository = LoginRepository()

    private val _resetPasswordSuccess = MutableLiveData(false)
    internal val resetPasswordSuccess: LiveData<Boolean> = _resetPasswordSuccess

    internal fun resetPassword(email: String) {
        // The request runs on Dispatchers.IO, so results are published with postValue rather than
        // setValue.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { _repository.resetPassword(email) }
                .onFailure {
                    handleError(it)
                    _resetPasswordSuccess.postValue(false)
                }
                .onSuccess {
                    // For a non-successful response the message is read from the error body, and
                    // the success flag is left unchanged.
                    if (it.isSuccessful.not()) {
                        val errorResponse = LoginErrorResponse(it.errorBody())
                        mError.postValue(errorResponse.message)
                    } else {
                        val resetPassword = it.body()
                        _resetPasswordSuccess.postValue(it.isSuccessful)
                        // On success, the server's message, or the fallback text when it is null
                        // or blank, is posted to mError as well.
                        mError.postValue((resetPassword?.message ?: "").ifBlank { "Something went wrong" })
                    }
                }
        }
    }

}
