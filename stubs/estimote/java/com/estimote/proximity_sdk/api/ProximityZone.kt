// Stand-in for the unserved Estimote SDK: only the members com.melrorel.activity.ProximityHelper calls.
package com.estimote.proximity_sdk.api

class ProximityZone(val tag: String, val range: Double, val onContextChange: (Set<ProximityZoneContext>) -> Unit)
