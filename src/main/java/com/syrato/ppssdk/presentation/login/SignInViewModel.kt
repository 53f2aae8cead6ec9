/*
 * Signs a user in with email and password or with Facebook, running each server call on the IO
 * dispatcher and reporting the outcome through LiveData. A server response counts as a sign-in
 * only when its HTTP status is successful and its body has a non-blank api_key. The body is then
 * passed to PPSSDK.userManager.storeSession and signInSuccess becomes true. Thrown exceptions and
 * server error messages go to the inherited mError. Values are set with postValue, so observers
 * get them on the main thread.
 */
package com.syrato.ppssdk.presentation.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.facebook.AccessToken
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.login.LoginErrorResponse
import com.syrato.ppssdk.network.login.LoginRepository
import com.syrato.ppssdk.utils.FacebookHelper
import com.syrato.ppssdk.utils.view_models.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SignInViewModel : BaseViewModel() {
    private val repository = LoginRepository()
    private val _signInSuccess = MutableLiveData<Boolean>(false)
    private val _emailHolder = MutableLiveData<String>("")
    internal val signInSuccess: LiveData<Boolean> = _signInSuccess
    internal val emailHolder: LiveData<String> = _emailHolder

    internal fun login(email: String, password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { repository.login(email, password) }.onFailure {
                mError.postValue(it.message)
                _signInSuccess.postValue(false)
            }.onSuccess {
                if (it.isSuccessful) {
                    // A successful HTTP response with a null body or a blank api_key gives false
                    // here, so the generic message is posted and signInSuccess becomes false.
                    val isApiSuccess = !it.body()?.api_key.isNullOrBlank()
                    if (isApiSuccess) {
                        PPSSDK.userManager.storeSession(it.body())
                    } else {
                        mError.postValue("Something went wrong")
                    }
                    _signInSuccess.postValue(isApiSuccess)
                } else {
                    // For a non-successful HTTP status, only the message read from the error body
                    // by LoginErrorResponse is posted; signInSuccess keeps its previous value.
                    val errorResponse = LoginErrorResponse(it.errorBody())
                    mError.postValue(errorResponse.message)
                }
            }
        }
    }

    internal fun loginFacebook(fragment: Fragment) {
        // A token goes on to the server login; cancel and error both report false, and an error
        // with blank text falls back to the generic message.
        FacebookHelper.login(fragment, listOf("email", "public_profile"), object : FacebookHelper.LoginListener {
            override fun onSuccess(accessToken: AccessToken) {
                continueAfterFbLoggedIn(accessToken)
            }

            override fun onCancel() {
                _signInSuccess.postValue(false)
            }

            override fun onError(message: String) {
                _signInSuccess.postValue(false)
                mError.postValue(message.ifBlank { "Something went wrong" })
            }

        })
    }

    private fun continueAfterFbLoggedIn(accessToken: AccessToken) {
        // Same response handling as login, but the Facebook access token is sent to the repository
        // instead of credentials.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { repository.loginFacebook(accessToken) }.onFailure {
                mError.postValue(it.message)
                _signInSuccess.postValue(false)
            }.onSuccess {
                if (it.isSuccessful) {
                    val isApiSuccess = !it.body()?.api_key.isNullOrBlank()
                    if (isApiSuccess) {
                        PPSSDK.userManager.storeSession(it.body())
                    } else {
                        mError.postValue("Something went wrong")
                    }
                    _signInSuccess.postValue(isApiSuccess)
                } else {
                    val errorResponse = LoginErrorResponse(it.errorBody())
                    mError.postValue(errorResponse.message)
                }

            }.onFailure {
                mError.postValue(it.message)
                _signInSuccess.postValue(false)
            }
        }
    }

    internal fun saveEmail(email: String) {
        // postValue lets this be called from any thread, and the email stays available to
        // observers of emailHolder.
        _emailHolder.postValue(email)
    }
}
