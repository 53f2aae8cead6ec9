/*
 * Holds third-party results as two lists: events and trails.
 */
package com.syrato.ppssdk.models.third_party

class ThirdPartyResponse (
    val event: List<TBEvent>,
    val trail: List<TBTrail>
)
