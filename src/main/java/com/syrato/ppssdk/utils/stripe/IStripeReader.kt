/*
 * Read-only view of a card reader's software version, serial number and battery.
 */
package com.syrato.ppssdk.utils.stripe

interface IStripeReader {
    val softwareVersion: String
    val serialNumber: String
    val batteryLevel: Float
}
