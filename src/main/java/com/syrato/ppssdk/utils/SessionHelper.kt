/*
 * Finds the sessionid cookie value in response header strings and returns it from the first header
 * that matches, or null if none does.
 */
package com.syrato.ppssdk.utils

import java.util.regex.Pattern

internal object SessionHelper {
    /**
     * The value must be alphanumeric and end with a semicolon.
     */
    private val sessionRegex: Pattern = Pattern.compile("^.*sessionid=([a-zA-Z\\d]*);.*\$")

    /**
     * Get sessionId token based on headers retrieved from API response
     */
    fun getSessionToken(headers: List<String>): String? {
        headers.forEach {
            val matcher = sessionRegex.matcher(it)
            if (matcher.matches() && matcher.groupCount() > 0) {
                return@getSessionToken matcher.group(1)
            }
        }
        return null
    }
}
