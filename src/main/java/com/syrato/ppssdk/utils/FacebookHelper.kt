/*
 * Runs a Facebook login from a fragment and logs an analytics event each time. If the SDK already
 * holds an unexpired token with a user id and token string, that token goes straight to the
 * listener. Otherwise it registers a callback on the shared callback manager and starts a
 * read-permission login, whose outcome reaches LoginListener. The callback manager is created on
 * first use and kept in this object, and the host has to pass activity results to it for the
 * callback to fire.
 */
package com.syrato.ppssdk.utils

import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog

object FacebookHelper {
    private var mFacebookCallbackManager: CallbackManager? = null
    /**
     * Lazily created on first read and not synchronized; every later read returns the same
     * instance.
     */
    val facebookCallbackManager: CallbackManager
        get() {
            if (mFacebookCallbackManager == null) {
                mFacebookCallbackManager = CallbackManager.Factory.create()
            }
            return mFacebookCallbackManager!!
        }

        /**
         * With a null listener the login still runs, but its outcome is dropped. The permissions
         * default to an empty list.
         */
        fun login(fragment: Fragment, permissions: List<String> = arrayListOf(), listener: LoginListener?) {
            Analytics.log(FirebaseEventLog.SignInWithFacebook())
            try {
                val accessToken = AccessToken.getCurrentAccessToken()
                if (accessToken == null ||
                    accessToken.isExpired ||
                    accessToken.userId == null ||
                    accessToken.token == null) {
                    LoginManager.getInstance().registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {
                        override fun onSuccess(loginResult: LoginResult) {
                            val accessToken = loginResult.accessToken
                            val userId = loginResult.accessToken.userId
                            // A missing token or user id is reported as an error with the default
                            // empty message.
                            if (accessToken == null || userId == null) {
                                listener?.onError()
                            } else {
                                listener?.onSuccess(accessToken)
                            }
                        }

                        override fun onCancel() {
                            listener?.onCancel()
                        }

                        override fun onError(exception: FacebookException?) {
                            exception?.printStackTrace()
                            // A null exception or a null message becomes an empty string.
                            listener?.onError(exception?.message ?: "")
                        }
                    })
                    LoginManager.getInstance().logInWithReadPermissions(fragment, permissions)
                }
                else{
                    // A valid cached token skips the login UI entirely.
                    listener?.onSuccess(accessToken)
                }
            } catch (e: Exception) {
                // Any exception thrown while checking the token or starting the login becomes an
                // error with an empty message.
                listener?.onError()
            }
        }

    interface LoginListener {
        fun onSuccess(accessToken: AccessToken)
        fun onCancel()
        /**
         * The default lets callers report a failure that has no message.
         */
        fun onError(message:String = "")
    }
}
