// Stand-in for the unserved Estimote SDK: only the members com.melrorel.activity.ProximityHelper calls.
package com.estimote.proximity_sdk.api

class ProximityZoneBuilder {
    private var tag = ""
    private var range = 0.0
    private var onContextChange: (Set<ProximityZoneContext>) -> Unit = {}

    fun forTag(tag: String) = apply { this.tag = tag }

    fun inCustomRange(range: Double) = apply { this.range = range }

    fun onContextChange(onContextChange: (Set<ProximityZoneContext>) -> Unit) = apply { this.onContextChange = onContextChange }

    fun build() = ProximityZone(tag, range, onContextChange)
}
