/*
 * Turns a login error body into a displayable message, using a generic text whenever parsing fails
 * or yields a blank value.
 */
package com.syrato.ppssdk.models.login

import okhttp3.ResponseBody

import org.json.JSONObject

class LoginErrorResponse (body: ResponseBody?) {

    val message: String

    init {

        // A null body becomes "{}", whose missing key makes getString throw, which lands in the
        // fallback.
        val message = try {
            JSONObject(body?.string() ?: "{}").getString(
                "message"
            )
        } catch (e: Exception) {
            "Something went wrong"
        }


        this.message = if (message.isNullOrBlank()) "Something went wrong" else message


    }

}
