/*
 * Sends a sign-up request through LoginRepository on an IO coroutine and reports the outcome
 * through two LiveData streams, mError and signUpSuccess. A thrown exception, an unsuccessful
 * response or a reply without an api_key each post an error. A session is stored only when a
 * non-blank api_key comes back.
 */
package com.syrato.ppssdk.presentation.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.login.LoginErrorResponse
import com.syrato.ppssdk.network.login.LoginRepository
import com.syrato.ppssdk.utils.view_models.BaseViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SignUpViewModel : BaseViewModel() {

    private val _repository = LoginRepository()


    private val _signUpSuccess = MutableLiveData<Boolean>()
    internal val signUpSuccess: LiveData<Boolean> = _signUpSuccess

    internal fun register(fName: String, lName: String, email: String, password: String) {
        // Work runs off the main thread, so results are posted with postValue, not set.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                _repository.register(fName, lName, email, password)
            }.onFailure {
                mError.postValue(it.message)
                _signUpSuccess.postValue(false)
            }.onSuccess {
                if (!it.isSuccessful){
                    // On an unsuccessful response only an error is posted, and signUpSuccess keeps
                    // its last value.
                    val errorResponse = LoginErrorResponse(it.errorBody())
                    mError.postValue(errorResponse.message)
                } else {
                    // A null body or a blank api_key both count as not ready. In that case nothing
                    // is stored, a generic message is posted, and false goes to signUpSuccess.
                    val isSessionReady = !it.body()?.api_key.isNullOrBlank()
                    if (isSessionReady) {
                        PPSSDK.userManager.storeSession(it.body())
                    } else {
                        mError.postValue("Something went wrong")
                    }
                    _signUpSuccess.postValue(isSessionReady)
                }
            }
        }
    }
}
