package com.melrorel.config

object Config {
    private var companion: String? = null

    /** Set value, else the setting ppssdk.server (else env PPSSDK_SERVER), read per use, else the default. */
    var wsCompanion: String
        get() = companion ?: (System.getProperty("ppssdk.server") ?: System.getenv("PPSSDK_SERVER"))?.trim()?.ifEmpty { null } ?: "https://companion-api.example/"
        set(value) {
            companion = value
        }
}
