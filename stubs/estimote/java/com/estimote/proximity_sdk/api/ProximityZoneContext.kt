// Stand-in for the unserved Estimote SDK: only the members com.melrorel.activity.ProximityHelper calls.
package com.estimote.proximity_sdk.api

/** One beacon seen in a zone; tests build these and hand them to ProximityObserver.deliver. */
data class ProximityZoneContext(val deviceId: String)
