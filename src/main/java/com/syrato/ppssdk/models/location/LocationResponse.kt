/*
 * Holds the array of Location objects parsed from the JSON results field.
 */
package com.syrato.ppssdk.models.location

class LocationResponse(
    val results: Array<Location>
)
