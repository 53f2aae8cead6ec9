/*
 * Persists the logged-in user's API key and username in a private SharedPreferences file and
 * builds an authorization string from them. storeSession writes both values, clearSession wipes
 * them, and isLoggedIn checks the formatted string.
 */
package com.syrato.ppssdk.utils.user

import android.content.Context
import android.content.SharedPreferences

import com.syrato.ppssdk.models.login.LoginResponse

class UserManager(val context: Context) {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(".user", Context.MODE_PRIVATE)

    /**
     * A null response, or a null field in it, removes that key, so no earlier value is left
     * behind.
     */
    fun storeSession(response: LoginResponse?) {
        storeSession(response?.api_key)
        storeUsername(response?.username)
    }

    fun clearSession() {
        sharedPreferences
            .edit()
            .clear()
            .apply()
    }

    fun getFormattedSession(): String {
        // Both values must be present: with username "amy" and key "k1" this returns "ApiKey
        // amy:k1", otherwise an empty string.
        val session = getSession() ?: return ""
        val username = getUsername() ?: return ""
        return "ApiKey $username:$session"
    }

    fun isLoggedIn(): Boolean {
        // True only when both session and username are stored, since the formatted string is empty
        // otherwise.
        return getFormattedSession().isNotBlank()
    }

    private fun storeSession(session: String?) {
        if (session == null) {
            sharedPreferences.edit()
                .remove("session")
                .apply()
        } else {
            sharedPreferences.edit()
                .putString("session", session)
                .apply()
        }
    }

    private fun getSession(): String? {
        return sharedPreferences.getString("session", null)
    }

    private fun storeUsername(username: String?) {
        if (username == null) {
            sharedPreferences.edit()
                .remove("username")
                .apply()
        } else {
            sharedPreferences.edit()
                .putString("username", username)
                .apply()
        }
    }

    internal fun getUsername(): String? {
        return sharedPreferences.getString("username", null)
    }

}
