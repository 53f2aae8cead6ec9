// Stand-in for the unserved Estimote SDK: only the members com.melrorel.activity.ProximityHelper calls.
package com.estimote.proximity_sdk.api

class EstimoteCloudCredentials(val appId: String, val appToken: String)
