/*
 * Tests ProximityHelper against the shared test server. Each test initialises the helper on a
 * fresh activity with fine location granted, then takes the newest ProximityObserver. It pushes
 * sets of zone ids through that observer. The results are read from three places: the listener
 * calls, broadcast intents that carry a BeaconInfoEntity, and the .Proximity preferences. Those
 * preferences map a device or mac to the time of its last look-up or broadcast.
 */
package com.melrorel.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.estimote.proximity_sdk.api.ProximityObserver
import com.estimote.proximity_sdk.api.ProximityZoneContext
import com.melrorel.entities.BeaconInfoEntity
import com.syrato.ppssdk.TestShop
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** ProximityHelper fed zone contexts by the Estimote stand-in, looking beacons up on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProximityHelperTest {
    private val active = "3f1c9a0b7d2e4c58a6b1e0f2d3c4b5a6"
    private val inactive = "9b8a7c6d5e4f30211203f4e5d6c7b8a9"
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences(".Proximity", Context.MODE_PRIVATE)
    private val heard = ArrayList<Set<String>>()
    private val helper = ProximityHelper()
    private lateinit var observer: ProximityObserver

    @Before
    fun start() {
        // Touching the lazy server starts it, and sets the SDK's server property, before the
        // helper makes any look-up.
        TestShop.server
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        helper.init(Robolectric.buildActivity(Activity::class.java).setup().get())
        observer = ProximityObserver.observing.last()
    }

    @After
    fun stop() = helper.destroy()

    private fun deliver(vararg ids: String) = observer.deliver(ids.map { ProximityZoneContext(it) }.toSet())

    private fun broadcasts() = shadowOf(app).broadcastIntents
        .filter { it.action == BeaconsBase.foundedDreamFromBeacon }
        .map { it.getParcelableExtra<BeaconInfoEntity>("beacon") }

    @Test
    fun `listeners get each change once and an active beacon is broadcast`() {
        val listener = object : ProximityHelper.ProximityListener {
            override fun onDiscovered(devices: Set<String>) { heard += devices }
        }
        helper.setProximityListener(object : ProximityHelper.ProximityListener {
            // This listener throws. The test shows that the throw does not stop the other listener
            // from hearing the change.
            override fun onDiscovered(devices: Set<String>) = throw IllegalStateException("listener fails")
        })
        helper.addProximityListener(listener)
        // The same listener is added twice yet heard only once, so adding it again does not
        // duplicate it.
        helper.addProximityListener(listener)

        deliver(active)

        assertEquals(listOf(setOf(active)), heard)
        assertTrue(TestShop.waitFor { broadcasts().isNotEmpty() })
        assertEquals(listOf(BeaconInfoEntity("D4:36:39:8A:1B:2C", true, 2)), broadcasts())
    }

    @Test
    fun `blocking and the pause stop only the look-up and a failed look-up clears the pause`() {
        helper.addProximityListener(object : ProximityHelper.ProximityListener {
            override fun onDiscovered(devices: Set<String>) { heard += devices }
        })
        deliver("unknown-1")
        // An unknown id fails its look-up, and the failure is written to the preferences under
        // that device id.
        assertTrue("failed look-up recorded", TestShop.waitFor { prefs.contains("unknown-1") })

        // While blocked, the listeners still hear unknown-2, but no look-up is made, so nothing is
        // stored for it.
        helper.blockSearching(true)
        deliver("unknown-2")
        helper.blockSearching(false)
        deliver(active)
        // The earlier failure cleared the pause, so the active beacon is looked up and broadcast
        // straight away.
        assertTrue("looked up at once after the failure", TestShop.waitFor { broadcasts().size == 1 })

        deliver("unknown-3")
        // Right after a successful look-up the pause is in force. unknown-3 is heard, but a second
        // later it has still not been looked up.
        TestShop.idle(1000)

        assertFalse("blocked", prefs.contains("unknown-2"))
        assertFalse("paused", prefs.contains("unknown-3"))
        assertEquals(listOf("unknown-1", "unknown-2", active, "unknown-3").map { setOf(it) }, heard)
        assertEquals(setOf("unknown-3"), helper.lastDevices)
        assertEquals(1, broadcasts().size)
    }

    @Test
    fun `frequency rules decide which active beacons are broadcast`() {
        val now = System.currentTimeMillis()
        val monthAgo = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.timeInMillis
        val h = TimeUnit.HOURS.toMillis(1)
        // mac to (frequency, last broadcast or null, broadcast now?)
        val cases = linkedMapOf(
            "f1-new" to Triple(1, null, true), "f1-seen" to Triple(1, now - 400 * 24 * h, false),
            "f2-due" to Triple(2, now - 61 * 60_000L, true), "f2-recent" to Triple(2, now - 59 * 60_000L, false),
            "f3-due" to Triple(3, now - 25 * h, true), "f3-recent" to Triple(3, now - 23 * h, false),
            "f4-due" to Triple(4, now - 8 * 24 * h, true), "f4-recent" to Triple(4, now - 6 * 24 * h, false),
            "f5-due" to Triple(5, monthAgo - h, true), "f5-recent" to Triple(5, monthAgo + h, false),
            "f9-new" to Triple(9, null, false))
        // The cases encode the rules. Frequency 1 broadcasts once ever, 2 after an hour, 3 after a
        // day, 4 after a week, 5 after a calendar month, and 9 never. Each pair sits either side
        // of its limit, for example 61 against 59 minutes.
        cases.forEach { (mac, case) -> case.second?.let { prefs.edit().putLong(mac, it).commit() } }

        cases.forEach { (mac, case) -> helper.beaconResponse("d", BeaconInfoEntity(mac, true, case.first)) }
        helper.beaconResponse("d", BeaconInfoEntity("inactive-new", false, 1))

        // Broadcasts come in the linked map's insertion order, and the inactive entity is not
        // broadcast.
        assertEquals(cases.filterValues { it.third }.keys.toList(), broadcasts().map { it.mac })
        // A broadcast rewrites the stored time to the present, so the stored value is at least
        // now.
        assertTrue(cases.filterValues { it.third }.keys.all { prefs.getLong(it, 0) >= now })
        assertFalse(prefs.contains("inactive-new") || prefs.contains("f9-new"))
        // a failed look-up records the device once a day
        prefs.edit().putLong("dev-old", now - h).putLong("dev-stale", now - 25 * h).commit()
        helper.beaconResponseError("dev-old")
        helper.beaconResponseError("dev-stale")
        // A record one hour old is kept as it is. One older than a day is replaced by the present
        // time.
        assertEquals(now - h, prefs.getLong("dev-old", 0))
        assertTrue(prefs.getLong("dev-stale", 0) >= now)
    }
}
