/*
 * Wraps the single secret string of a connection token response.
 */
package com.syrato.ppssdk.models

data class ConnectionTokenResponse(val secret: String)
