// Stand-in for the unserved Estimote SDK: only the members com.melrorel.activity.ProximityHelper calls.
package com.estimote.proximity_sdk.api

/**
 * Scans nothing. While started, deliver(contexts) passes the given set to every zone's
 * onContextChange, and error(t) to the builder's onError; observing lists the started observers.
 */
class ProximityObserver(private val onError: (Throwable) -> Unit) {
    private val zones = ArrayList<ProximityZone>()

    fun interface Handler {
        fun stop()
    }

    fun startObserving(vararg zones: ProximityZone): Handler {
        this.zones.addAll(zones)
        observing.add(this)
        return Handler {
            this.zones.removeAll(zones)
            observing.remove(this)
        }
    }

    fun deliver(contexts: Set<ProximityZoneContext>) {
        for (zone in zones.toList()) zone.onContextChange(contexts)
    }

    fun error(t: Throwable) = onError(t)

    companion object {
        val observing = ArrayList<ProximityObserver>()
    }
}
