/*
 * Holds process-wide SDK state as a singleton. `initialize` sets up Stripe and the managers
 * synchronously. It then starts a background coroutine that resolves a location and loads remote
 * config, and posts `true` to `initialization` when that work ends. Callers must call `initialize`
 * before reading any `lateinit` field, since those throw until assigned there. `handleSDKDeepLink`
 * passes only `ppsSdk`-scheme URIs to the deep-link handler.
 */
package com.syrato.ppssdk

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syrato.ppssdk.config.Brand
import com.syrato.ppssdk.config.TicketConfig
import com.syrato.ppssdk.models.config.DisplayConfig
import com.syrato.ppssdk.models.config.WebConfig
import com.syrato.ppssdk.models.location.Location
import com.syrato.ppssdk.network.pps.PPSRepository
import com.syrato.ppssdk.utils.DeviceUtils
import com.syrato.ppssdk.utils.LocationPreferences
import com.syrato.ppssdk.utils.PPSDeepLinkHandler
import com.syrato.ppssdk.utils.ProductImageManager
import com.syrato.ppssdk.utils.analytics.Analytics
import com.syrato.ppssdk.utils.analytics.FirebaseEventLog
import com.syrato.ppssdk.utils.analytics.IFirebaseLog
import com.syrato.ppssdk.utils.cart.CartManager
import com.syrato.ppssdk.utils.favorite.FavoriteManager
import com.syrato.ppssdk.utils.printer.IPrinterConnector
import com.syrato.ppssdk.utils.stripe.IStripeConnection
import com.syrato.ppssdk.utils.user.UserManager
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PPSSDK {

    // region Properties
    private val isInitialized = AtomicBoolean(false)

    internal lateinit var stripe: Stripe

    // endregion

    // region Internal Properties
    lateinit var brand: Brand
    internal lateinit var ticketConfig: TicketConfig
    internal lateinit var cartManager: CartManager
    /**
     * Assigned from the `appSecretClient` argument of `initialize`.
     */
    internal lateinit var clientSecret: String
    internal lateinit var userManager: UserManager
    internal lateinit var productImageManager: ProductImageManager
    internal lateinit var deviceUtils: DeviceUtils
    internal lateinit var favoriteManager: FavoriteManager

    internal var selectedLocation: Location? = null
    /**
     * An empty string means no location is known yet.
     */
    internal var selectedLocationId: String = ""

    internal var FCMToken: String? = null

    internal var displayConfig: DisplayConfig? = null

    internal var webConfig: WebConfig = WebConfig()

    // endregion

    // region Client Configuration
    // Feature flags derived from the build flavor name
    private val isNormal: Boolean = "normalProd".contains("normal")
    /**
     * Because the checked literal is "normalProd", `isNormal` is true and this and `isTerminal`
     * are false. So `usesTerminal`, `usesQrScanner` and `usesPrinter` come out false, and
     * `allowsLogIn` comes out true.
     */
    private val isStaff: Boolean = "normalProd".contains("staff")
    private val isTerminal: Boolean = "normalProd".contains("terminal")

    internal val usesTerminal: Boolean = isStaff || isTerminal
    internal val usesQrScanner: Boolean = isStaff || isTerminal
    internal val allowsLogIn: Boolean = isNormal
    internal val usesPrinter: Boolean = isStaff || isTerminal
    // endregion

    internal val stripeConnection =
        IStripeConnection.get()

    internal val printerConnection =
        IPrinterConnector.get()


    /**
     * Starts as false and is only ever set to true, through `postValue` from the IO coroutine, so
     * observers receive the change on the main thread.
     */
    private val _initialization: MutableLiveData<Boolean> = MutableLiveData(false)
    val initialization: LiveData<Boolean> = _initialization

    fun initialize(
        context: Context,
        appSecretClient: String,
        stripeClientKey: String,
        brand: Brand? = null
    ) {
        // Log the SDK initialization event
        Analytics.log(
            FirebaseEventLog.Initialized()
        )

        // `getAndSet` returns the previous value, so every call after the first returns here. The
        // analytics event above is still logged on each call.
        if (isInitialized.getAndSet(true)) return

        // With no brand passed, a default `Brand` is built from the context.
        this.brand = brand ?: Brand(context)

        // Sets Stripe's global publishable key, and builds a `Stripe` instance with the same key.
        PaymentConfiguration.init(context, stripeClientKey)
        stripe = Stripe(context, stripeClientKey)

        clientSecret = appSecretClient

        userManager = UserManager(context)

        productImageManager = ProductImageManager(context)

        cartManager = CartManager(context)

        ticketConfig = TicketConfig(context)

        deviceUtils = DeviceUtils(context)

        favoriteManager = FavoriteManager()

        val repository = PPSRepository()

        // Check if there is cache location data
        selectedLocationId = LocationPreferences.loadSavedLocation(context)

        // Runs on the IO dispatcher, and `initialize` returns before it finishes. Until
        // `initialization` turns true, `selectedLocation` may be null and `webConfig` still the
        // default.
        CoroutineScope(Dispatchers.IO).launch {
            // if a location was saved then load its details
            if (selectedLocationId.isNotBlank()) {
                // If fetching the saved place fails, the saved id is kept and `selectedLocation`
                // stays null.
                runCatching {
                    repository.getPlaceDetail(selectedLocationId)
                }.onSuccess { locationDetails ->
                    selectedLocationId = locationDetails.id
                    selectedLocation = locationDetails
                }
            } else {
                runCatching {
                    // load the first available place
                    repository.getPlaces()
                }.onSuccess { response ->
                    selectedLocationId = response.results.getOrNull(0)?.id ?: ""
                    selectedLocation =
                        response.results.getOrNull(0)
                }.onFailure {
                    it.printStackTrace()
                }
            }

            val result = runCatching {
                repository.loadConfig()
            }
            // `webConfig` is replaced only when `loadConfig` succeeds; otherwise it keeps the
            // default `WebConfig()`.
            if (result.isSuccess) {
                webConfig = result.getOrThrow()
                runCatching {
                    displayConfig = repository.loadDisplayConfig()
                }

            } else {
                runCatching {
                    repository.loadDisplayConfig()
                }
            }

            // Posted whether or not the loads succeeded, so true means initialization finished,
            // not that it succeeded.
            _initialization.postValue(true)
        }

    }

    /**
     * Touches no `lateinit` state, so it can be called before or after `initialize`.
     */
    fun setFCMToken(token: String) {
        FCMToken = token
    }

    fun handleSDKDeepLink(context: Context, deepLinkURI: Uri, args: Bundle? = null): Boolean {
        // The scheme must equal "ppsSdk" exactly. A true result tells the host app the link was
        // consumed; false leaves it to the app.
        if (deepLinkURI.scheme == "ppsSdk") {
            PPSDeepLinkHandler.handleDeepLink(context, deepLinkURI, args)
            return true
        }
        return false
    }

    // region Getters
    internal val deviceUUID: String
        get() = deviceUtils.deviceUUID

    /**
     * Handlers
     */
    // Image Loader
    var imageLoader: (ImageView, String) -> Unit = { _, _ -> }

    /**
     * Null by default; the host app can assign a handler that receives `IFirebaseLog` events.
     */
    var analyticsHandler: ((event: IFirebaseLog) -> Unit)? = null

    // endregion
}
