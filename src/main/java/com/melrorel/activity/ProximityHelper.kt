/*
 * Watches nearby tagged beacons through the Estimote proximity SDK and turns each change in the
 * set of visible beacons into listener callbacks and a server lookup of one beacon, throttled to
 * one lookup per 20 seconds unless a lookup fails. init stores the application context and runs
 * the requirements wizard, which calls initProximity only once the requirements are met. Every
 * zone change then flows through contextChange. Lookup results return through the
 * WSBeacon.BeaconResponse methods, where a per-beacon frequency rule kept in private
 * SharedPreferences decides whether a broadcast carrying the beacon is sent.
 */
package com.melrorel.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequirementsWizardFactory
import com.estimote.proximity_sdk.api.EstimoteCloudCredentials
import com.estimote.proximity_sdk.api.ProximityObserver
import com.estimote.proximity_sdk.api.ProximityObserverBuilder
import com.estimote.proximity_sdk.api.ProximityZoneBuilder
import com.estimote.proximity_sdk.api.ProximityZoneContext
import com.melrorel.config.Config
import com.melrorel.entities.BeaconInfoEntity
import com.melrorel.utils.LLog
import com.melrorel.ws.WSBeacon
import java.util.Calendar
import java.util.concurrent.TimeUnit

class ProximityHelper : BeaconsBase(), WSBeacon.BeaconResponse {

    private val TAG = "ProximityHelper"
    private val PREFNAME = ".Proximity"
    private lateinit var proximityObserver: ProximityObserver
    private var proximityObservationHandle: ProximityObserver.Handler? = null
    private val est_app_id = "YOUR_ESTIMOTE_APP_ID"
    private var est_app_token = "YOUR_ESTIMOTE_APP_TOKEN"
    private var cloudCredentials = EstimoteCloudCredentials(est_app_id, est_app_token)
    private var DEBUG = false
    /**
     * Epoch-millisecond time before which no new lookup starts; 0 means no pause, and a failed
     * lookup resets it to 0.
     */
    private var pauseToTimeForBeacon : Long = 0
    /**
     * Single listener set by setProximityListener, notified before those in listeners.
     */
    private var listener : ProximityListener? = null
    private var context: Context? = null
    /**
     * When true, contextChange still notifies listeners and updates lastDevices but starts no
     * lookup.
     */
    private var isBlockBeacons = false

    fun blockSearching(block: Boolean) {
        isBlockBeacons = block
    }

    fun setProximityListener(listener: ProximityListener) {
        this.listener = listener
    }

    /**
     * Holds each listener once, because addProximityListener skips any listener that equals one
     * already held.
     */
    private val listeners = ArrayList<ProximityListener>()
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private val INTERVAL = 24 * 3600 * 1000L

    fun addProximityListener(listener: ProximityListener) {
        if (!listeners.contains(listener))
            listeners.add(listener)
    }

    fun removeProximityListener(listener: ProximityListener) {
        listeners.remove(listener)
    }

    interface ProximityListener {
        fun onDiscovered(devices: Set<String>)
    }

    /**
     * Device ids from the latest context change, replaced as a whole each time; empty until the
     * first change.
     */
    val lastDevices = HashSet<String> ()

    /**
     * Must run before initProximity, which dereferences context with !!. Only the fulfilled
     * callback starts observing; missing requirements or errors leave observation unstarted and
     * are logged only when DEBUG is true.
     */
    fun init(activity: Activity) {
        context = activity.applicationContext
        val requirementsWizard = RequirementsWizardFactory
            .createEstimoteRequirementsWizardForAndroidThings()

        requirementsWizard.fulfillRequirements(activity,
            onRequirementsFulfilled = {
                initProximity()
            },
            onRequirementsMissing = { requirements ->
                if (DEBUG) LLog.d(TAG, "Unable to start scan. Requirements not fulfilled: ${requirements.joinToString()}")
            },
            onError = { throwable ->
                if (DEBUG) LLog.d(TAG, "Error while checking requirements: ${throwable.message}")
            })
    }

    /**
     * Does nothing if observation never started, since the handle stays null.
     */
    fun destroy() {
        proximityObservationHandle?.stop()
    }

    /**
     * Builds the observer and one zone for the tag with a custom range of 25.0; each change of the
     * beacons in that zone calls contextChange with the full current set.
     */
    fun initProximity() {
        proximityObserver = ProximityObserverBuilder(context!!, cloudCredentials)
            .onError {
                LLog.e(TAG, "proximity observer error: $it")
            }
            .withBalancedPowerMode()
            .build()

        val proximityZone = ProximityZoneBuilder()
            .forTag("melrorel:app:${Config.wsCompanion}:1")
            .inCustomRange(25.0)
            .onContextChange {
                contextChange(it)
            }
            .build()

        proximityObservationHandle = proximityObserver.startObserving(proximityZone)
    }

    private fun contextChange(beacons : Set<ProximityZoneContext>) {
        // A set, so two contexts from the same device give one entry.
        val devices = HashSet<String> ()
        for (item in beacons) {
            devices.add(item.deviceId)
        }

        // Each listener call is guarded, so an exception in one does not stop later listeners or
        // the lookup below.
        try {
            listener?.onDiscovered(devices)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (listeners.isNotEmpty())
            for (lis in listeners) {
                try {
                    lis.onDiscovered(devices)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        // Updated before the block and empty checks, so it also becomes empty when every beacon
        // has left.
        lastDevices.clear()
        lastDevices.addAll(devices)

        // Listeners above are told even about an empty set; only the lookup is skipped here.
        if (isBlockBeacons || beacons.isEmpty()) {
            if (DEBUG) LLog.d(TAG, "onBeaconsDiscovered - beacons blocked or no beacons")
            return
        }
        // Example: a lookup started at time t sets the pause to t + 20,000 ms, so changes within
        // the next 20 seconds skip the lookup.
        if (pauseToTimeForBeacon > System.currentTimeMillis()) {
            if (DEBUG) LLog.d(TAG, "BonBeaconsDiscovered, but to frequently")
            return
        }
        // only the first beacon is looked up
        for (beacon in beacons) {
            LLog.d(TAG, "BonBeaconsDiscovered, found beacon: $beacon")
            pauseToTimeForBeacon = System.currentTimeMillis() + 20 * 1000
            // Answers come back through beaconResponse or beaconResponseError.
            WSBeacon(context, beacon.deviceId, this@ProximityHelper).async()
            break
        }
    }

    /**
     * Clearing the pause lets the next context change retry at once; the device's stored time is
     * refreshed only if it is more than a day old.
     */
    override fun beaconResponseError(device_id: String) {
        if (DEBUG) LLog.d(TAG, "beaconResponseError")
        pauseToTimeForBeacon = 0
        updateBeaconInterval(device_id)
    }

    override fun beaconResponse(device_id: String, b: BeaconInfoEntity) {
        // The order of the && matters: inactive beacons never reach updateBeaconInterval, so they
        // never touch the stored time.
        if (b.isActive_beacon && updateBeaconInterval(b)) {
            val i = Intent(foundedDreamFromBeacon)
            i.putExtra("beacon", b)
            context!!.sendBroadcast(i)
        }
    }

    /**
     * Keyed by device id in the same preferences file where the frequency rule keys entries by
     * mac.
     */
    private fun updateBeaconInterval(device_id: String) {
        if (context == null) return
        val prefs = context?.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE)
        val itemLong = prefs!!.getLong(device_id, 0L)
        // Example: with nothing stored the value is 0, and 0 + 86,400,000 is below the current
        // time, so the time is written.
        if (itemLong + INTERVAL < System.currentTimeMillis()) {
            prefs.edit()
                .putLong(device_id, System.currentTimeMillis())
                .apply()
        }
    }

    /**
     * Returns true and stores the current time under the beacon's mac when it may fire now.
     * Frequency 1 fires once ever, 2 hourly, 3 daily, 4 weekly, 5 monthly, and any other value
     * never. A stored 0 counts as never fired.
     */
    private fun updateBeaconInterval(b : BeaconInfoEntity?) : Boolean {
        if (b == null || context == null) return false
        val prefs = context?.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE)
        val mac = b.mac
        val time = prefs!!.getLong(mac, 0L)
        return when(b.frequency) {
            1 -> {
                //one time and none
                if (prefs.getLong(mac, 0L) == 0L) {
                    prefs
                        .edit()
                        .putLong(mac, System.currentTimeMillis())
                        .apply()
                    true
                } else {
                    false
                }
            }
            2 -> {
                //one per hours
                if (time == 0L) {
                    prefs
                        .edit()
                        .putLong(mac,  System.currentTimeMillis())
                        .apply()
                    true
                } else if (System.currentTimeMillis() - time > TimeUnit.HOURS.toMillis(1)) {
                    prefs
                        .edit()
                        .putLong(mac, System.currentTimeMillis())
                        .apply()
                    true
                } else {
                    false
                }
            }
            3 -> {
                //one per day
                if (time == 0L) {
                    prefs
                        .edit()
                        .putLong(mac, System.currentTimeMillis())
                        .apply()
                    true
                } else if (System.currentTimeMillis() - time > TimeUnit.DAYS.toMillis(1)) {
                    prefs
                        .edit()
                        .putLong(mac, System.currentTimeMillis())
                        .apply()
                    true
                } else {
                    false
                }
            }
            4-> {
                //one per week
                if (time == 0L) {
                    prefs
                        .edit()
                        .putLong(mac, System.currentTimeMillis())
                        .apply()
                    true
                } else if (System.currentTimeMillis() - time > TimeUnit.DAYS.toMillis(7)) {
                    prefs
                        .edit()
                        .putLong(mac, System.currentTimeMillis())
                        .apply()
                    true
                } else {
                    false
                }
            }
            5 -> {
                //one per month
                if (time == 0L) {
                    prefs
                        .edit()
                        .putLong(mac, System.currentTimeMillis())
                        .apply()
                    true
                } else {
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = time
                    // Calendar clamps the day, so a time stored on January 31 expires on the last
                    // day of February at the same time of day.
                    cal.add(Calendar.MONTH, 1)
                    val expire = cal.timeInMillis
                    if (System.currentTimeMillis() > expire) {
                        prefs
                            .edit()
                            .putLong(mac, System.currentTimeMillis())
                            .apply()
                        true
                    } else {
                        false
                    }
                }
            }
            else -> false
        }
    }
}
