/*
 * Tests the SDK entry points a host app calls: initialize, the handler properties, the FCM token,
 * building a Brand, and deep links. It checks these against PPSSDK's process-wide state. Because
 * that state outlives each test, restore clears the handlers, the token and the server URL
 * afterwards. One test uses reflection to reset private initialization fields, so initialize runs
 * its loads again. Deep links are sent from a plain host Activity. open checks the intent it
 * started and builds a PPSMainActivity from that intent.
 */
package com.syrato.ppssdk.main

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import com.sun.net.httpserver.HttpServer
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.TestShop
import com.syrato.ppssdk.config.Brand
import com.syrato.ppssdk.config.ResourceImage
import com.syrato.ppssdk.config.WebImage
import com.syrato.ppssdk.presentation.PPSMainActivity
import com.syrato.ppssdk.presentation.deeplink_list.DeepLinkListFragment
import com.syrato.ppssdk.presentation.error.ErrorDialog
import com.syrato.ppssdk.presentation.product_detail.ProductDetailFragment
import com.syrato.ppssdk.utils.LocationPreferences
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.analytics.IFirebaseLog
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Host calls: initialize, display config and place, handlers, FCM header, brand, deep link. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * A getter, so every use fetches the Application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun restore() {
        System.setProperty("ppssdk.server", TestShop.server.baseUrl())
        PPSSDK.analyticsHandler = null
        PPSSDK.imageLoader = { _, _ -> }
        PPSSDK.FCMToken = null
    }

    @Test
    fun initializeLoadsConfigAndFirstPlaceFeedsHandlersAndASecondCallOnlyLogs() {
        val events = CopyOnWriteArrayList<IFirebaseLog>()
        val images = CopyOnWriteArrayList<String>()
        // The handlers are set before start, so events and image URLs from initialization are
        // captured. The copy-on-write lists accept additions from other threads.
        PPSSDK.analyticsHandler = { events += it }
        PPSSDK.imageLoader = { _, url -> images += url }
        val activity = TestShop.start()
        assertTrue(TestShop.waitForText(activity, "Harbor Park Day Pass"))

        assertEquals(true, PPSSDK.initialization.value)
        // The main colour comes from the server's display config.
        assertEquals(Color.parseColor("#1E6FD9"), PPSSDK.displayConfig!!.theme!!.mainColor)
        assertEquals("Harbor Park", PPSSDK.selectedLocation?.name)
        assertEquals("1", PPSSDK.selectedLocationId)
        assertTrue(events.any { it is FirebaseEventLog.Initialized })
        assertTrue(events.any { it is FirebaseEventLog.Opened })
        assertTrue(events.any { it is FirebaseEventLog.Home })
        // At least one image the SDK asked to load comes from the server's media path.
        assertTrue(images.toString(), images.any { it.contains("/media/") })

        val brand = PPSSDK.brand
        val before = events.count { it is FirebaseEventLog.Initialized }
        // A second initialize, with other credentials and brand, only logs another Initialized
        // event. The brand and client secret keep the values from the first call.
        PPSSDK.initialize(app, "another-secret", "pk_other", Brand.Builder.create(
            WebImage("a"), WebImage("b"), WebImage("c"), WebImage("d"), "#000000", "#111111", "#222222", "#333333"))
        assertEquals(before + 1, events.count { it is FirebaseEventLog.Initialized })
        assertTrue(PPSSDK.brand === brand)
        assertEquals("test-client-secret", PPSSDK.clientSecret)
    }

    @Test
    fun savedPlaceIsLoadedAndAnUnknownOneLeavesNoPlace() {
        // A saved place id selects that place during initialize.
        LocationPreferences.saveLocation(app, "3")
        TestShop.initialize()
        assertEquals("Bayfront Market", PPSSDK.selectedLocation?.name)

        LocationPreferences.saveLocation(app, "99")
        TestShop.initialize()
        // An id the server does not know leaves no place selected, but the saved id is still
        // reported.
        assertNull(PPSSDK.selectedLocation)
        assertEquals("99", PPSSDK.selectedLocationId)
    }

    @Test
    fun failingLoadsStillEndInitializationAndTheFcmTokenGoesOutAsHeader() {
        TestShop.server
        val seen = CopyOnWriteArrayList<String?>()
        // Port 0 lets the JDK pick a free port. Every request records its notification-key header
        // and gets a 500 answer with no body, since a length of -1 sends none.
        val recorder = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                seen += ex.requestHeaders.getFirst("PPS-DEVICE-NOTIFICATION-KEY")
                ex.sendResponseHeaders(500, -1); ex.close()
            }
            start()
        }
        try {
            System.setProperty("ppssdk.server", "http://127.0.0.1:${recorder.address.port}")
            (PPSSDK::class.java.getDeclaredField("isInitialized").apply { isAccessible = true }.get(PPSSDK) as AtomicBoolean).set(false)
            @Suppress("UNCHECKED_CAST")
            (PPSSDK::class.java.getDeclaredField("_initialization").apply { isAccessible = true }.get(PPSSDK) as MutableLiveData<Boolean>).value = false
            PPSSDK.displayConfig = null
            PPSSDK.selectedLocation = null
            // The token is set before initialize, so every request carries the header.
            PPSSDK.setFCMToken("fcm-token-7")
            PPSSDK.initialize(app, "test-client-secret", "pk_test_shop")
            // Even with every load answered 500, initialization still ends as true.
            assertTrue(TestShop.waitFor { PPSSDK.initialization.value == true })
            // At least two requests arrived, and every one carried the token.
            assertTrue(seen.size >= 2)
            assertTrue(seen.toString(), seen.all { it == "fcm-token-7" })
            // The failed loads leave both the display config and the place null.
            assertNull(PPSSDK.displayConfig)
            assertNull(PPSSDK.selectedLocation)
        } finally {
            recorder.stop(0)
        }
    }

    @Test
    fun brandFromValuesResourcesAndJsonAndTheDisplayConfigOverridesIt() {
        TestShop.initialize()
        // Built from explicit values, the nav bar background equals the main colour. Built from
        // resources, it is white.
        val values = Brand.Builder.create(WebImage("n"), WebImage("w"), WebImage("c"), WebImage("b"),
            "#102030", "#405060", "#000000", "#FFFFFF")
        assertEquals(Color.parseColor("#102030"), values.mainColorDef)
        assertEquals(Color.parseColor("#102030"), values.navBarBgColor)

        val resources = Brand(app)
        assertEquals(app.getColor(R.color.pps_sdk_main_color), resources.mainColorDef)
        assertEquals(ResourceImage(R.drawable.pps_sdk_nav_logo), resources.navBarLogoDef)
        assertEquals(Color.WHITE, Brand.Builder.createFromResources(app).navBarBgColor)

        val json = Brand.Builder.createFromJson("""{"navBarLogoDef":"https://x/n.png","whiteLogoDef":"https://x/w.png",
            "colorLogoDef":"https://x/c.png","bgImage":"https://x/b.png","mainColorDef":"#102030","contrastColorDef":"#405060",
            "textColor":"#000000","bgColor":"#FFFFFF","currency":"€"}""")!!
        assertEquals(Color.parseColor("#102030"), json.mainColorDef)
        assertEquals(WebImage("https://x/n.png"), json.navBarLogoDef)
        assertEquals("€", json.currency)
        // Truncated JSON gives null instead of throwing, and so does resource id 0.
        assertNull(Brand.Builder.createFromJson("""{"mainColorDef": "#102030","""))
        assertNull(Brand.Builder.createFromJson(app, 0))

        // the server's display config (theme #1E6FD9 / #F5A623, images) wins over the brand's own values
        val config = PPSSDK.displayConfig!!
        // mainColor, contrastColor, navBarLogo and whiteLogo read PPSSDK.displayConfig each time
        // they are used, while the Def fields keep the brand's own input.
        assertEquals(Color.parseColor("#1E6FD9"), json.mainColor)
        assertEquals(Color.parseColor("#F5A623"), json.contrastColor)
        assertEquals(WebImage(config.brandingImage), json.navBarLogo)
        assertEquals(WebImage(config.mainImage), json.whiteLogo)
        // Clearing the config makes the same Brand object fall back to its own colours and images.
        PPSSDK.displayConfig = null
        assertEquals(Color.parseColor("#102030"), json.mainColor)
        assertEquals(WebImage("https://x/c.png"), json.colorLogo)
    }

    @Test
    fun deepLinkOpensTheEventsProductListAndOtherSchemesAreRefused() {
        TestShop.initialize()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // An https link is refused and starts nothing. Only links in the SDK's own scheme are
        // handled.
        assertFalse(PPSSDK.handleSDKDeepLink(host, Uri.parse("https://shop.example/event/summer-fest-2025")))
        assertNull(shadowOf(host).nextStartedActivity)

        // The decoded title parameter becomes the list heading, with the word Tickets added after
        // it.
        assertTrue(PPSSDK.handleSDKDeepLink(host, Uri.parse("ppsSdk://event/summer-fest-2025?title=Summer%20Fest")))
        val activity = open(shadowOf(host).nextStartedActivity)
        assertTrue(TestShop.waitForText(activity, "Harbor Sunset Cruise"))
        assertTrue(TestShop.texts(activity).contains("Summer Fest Tickets"))
        assertTrue(TestShop.texts(activity).contains("Harbor Park Day Pass"))
        assertTrue(frag<DeepLinkListFragment>(activity) != null)

        // a list that cannot load ends its spinner and shows the error
        System.setProperty("ppssdk.server", "http://127.0.0.1:1")
        // The server URL now refuses connections, so the list started by this second link fails to
        // load.
        assertTrue(PPSSDK.handleSDKDeepLink(host, Uri.parse("ppsSdk://event/summer-fest-2025?title=Summer%20Fest")))
        val failed = open(shadowOf(host).nextStartedActivity)
        assertTrue(TestShop.waitFor { frag<ErrorDialog>(failed) != null && failed.findViewById<View>(R.id.progress_view).visibility == View.GONE })
    }

    @Test
    fun deepLinkWithOneProductGoesToItsDetailAndBackDoesNotBounce() {
        TestShop.server
        // Reading this lazy property builds and starts the extra server, and only in the test that
        // uses it.
        System.setProperty("ppssdk.server", oneProductEventServer.baseUrl())
        TestShop.initialize()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(PPSSDK.handleSDKDeepLink(host, Uri.parse("ppsSdk://event/solo-night?title=Solo")))
        val activity = open(shadowOf(host).nextStartedActivity)
        // An event with a single product skips the list and opens that product's detail.
        assertTrue(TestShop.waitFor { frag<ProductDetailFragment>(activity)?.view != null })
        assertTrue(TestShop.waitForText(activity, "Solo Night Show"))

        // the list is not kept under the detail: Back leaves instead of forwarding to the detail again
        activity.onBackPressed()
        TestShop.idle(1500)
        // One Back finishes the activity, and no list fragment is left behind that could open the
        // detail again.
        assertTrue(activity.isFinishing)
        assertTrue(frag<DeepLinkListFragment>(activity) == null)
    }

    private fun open(intent: Intent): PPSMainActivity {
        // The deep link must target PPSMainActivity. The activity is then built with that intent
        // and idled for 1.5 s so its loads can run.
        assertEquals(PPSMainActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(PPSMainActivity::class.java, intent).setup().get()
        TestShop.idle(1500)
        return activity
    }

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private inline fun <reified T : Fragment> frag(a: PPSMainActivity): T? =
        all(a.supportFragmentManager).filterIsInstance<T>().lastOrNull { it.isAdded }

    /** The seed data plus an event with a single product. */
    private val oneProductEventServer: StandInServer by lazy {
        val data = JSONObject(String(Files.readAllBytes(java.nio.file.Paths.get("../../stubs/server/data.json"))))
        val products = data.getJSONArray("products")
        // Copies the same stock product the other extra servers use, so the cloned data is known
        // to be valid.
        val copy = JSONObject(products.getJSONObject(3).toString()) // 201, stock product
        // The event field ties the copy to the event named in the link, which gives that event a
        // single product.
        copy.put("id", "601").put("name", "Solo Night Show").put("event", "solo-night")
        // The variant gets its own id, so it does not collide with the variant of the product it
        // was copied from.
        copy.put("variants", org.json.JSONArray().put(copy.getJSONArray("variants").getJSONObject(0).put("id", "6011")))
        products.put(copy)
        val file = Files.createTempFile("standin-solo", ".json")
        Files.write(file, data.toString().toByteArray())
        // Serves the edited copy from a temp file, so the shared seed data stays unchanged.
        StandInServer.start(0, file)
    }
}
