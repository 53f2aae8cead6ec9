/*
 * Declares an empty repository class with no state or methods.
 */
package com.syrato.ppssdk.network.events

class ThirdPartyRepository {
}
