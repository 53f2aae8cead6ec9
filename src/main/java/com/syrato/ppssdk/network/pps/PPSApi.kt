/*
 * Declares the Retrofit calls behind the main commerce flow: configuration, places, sections and
 * products, cart changes, promo codes, payments, saved cards, orders, refunds, favourites and QR
 * scans. Apart from the configuration load, every call takes its address through @Url, so callers
 * supply each endpoint and Retrofit uses it in place of a fixed path. Suspend calls that return a
 * model give back the parsed body directly, so an HTTP error status surfaces as a thrown exception
 * rather than a Response to inspect.
 */
package com.syrato.ppssdk.network.pps

import com.syrato.ppssdk.models.ConnectionTokenResponse
import com.syrato.ppssdk.models.DonationBody
import com.syrato.ppssdk.models.User
import com.syrato.ppssdk.models.cards.CreditCardRegisterResponse
import com.syrato.ppssdk.models.cards.CreditCardResponse
import com.syrato.ppssdk.models.cart.CartModel
import com.syrato.ppssdk.models.cart.ClientSecretResponseModel
import com.syrato.ppssdk.models.cart.MultiUpdateRequest
import com.syrato.ppssdk.models.cart.RefreshCartResponseModel
import com.syrato.ppssdk.models.cart.UpdateCart
import com.syrato.ppssdk.models.config.DisplayConfig
import com.syrato.ppssdk.models.config.WebConfig
import com.syrato.ppssdk.models.location.Location
import com.syrato.ppssdk.models.location.LocationResponse
import com.syrato.ppssdk.models.main.Category
import com.syrato.ppssdk.models.main.MainSection
import com.syrato.ppssdk.models.order.ConfirmCCPaymentBody
import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.models.order.OrderResponse
import com.syrato.ppssdk.models.order.OrderSummaryModel
import com.syrato.ppssdk.models.products.Product
import com.syrato.ppssdk.models.products.ProductResponse
import com.syrato.ppssdk.models.qr_scan.QrCodeScanStamp
import com.syrato.ppssdk.models.refund.RefundRequest
import com.syrato.ppssdk.models.refund.RefundResponse
import com.syrato.ppssdk.models.time.TimeSlot
import com.syrato.ppssdk.models.time.TimeSlotRange

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface PPSApi {

    /**
     * The only fixed path here; the leading slash makes it resolve from the root of the client's
     * base address, dropping any path that base address carries.
     */
    @GET("/api/device/sdk_config/v1/get_my_configs/")
    suspend fun loadConfiguration(): WebConfig

    @GET
    suspend fun getPlaces(@Url url: String): LocationResponse

    @GET
    suspend fun getPlaceDetail(@Url url: String): Location

    @GET
    suspend fun loadMainSection(@Url url: String): Array<MainSection>

    @GET
    suspend fun loadSection(@Url url: String): MainSection

    @GET
    suspend fun loadProducts(@Url url: String): ProductResponse

    @GET
    suspend fun loadEventDetail(@Url url: String): Product

    /**
     * The three charge calls differ by body: a string map for token payment, a typed body for card
     * payment, and another string map for an external operation; all answer with an order summary.
     */
    @POST
    suspend fun chargeUsingToken(@Url url: String, @Body body: Map<String, String>): OrderSummaryModel

    @POST
    suspend fun chargeUsingCC(@Url url: String, @Body body: ConfirmCCPaymentBody): OrderSummaryModel

    @GET
    suspend fun loadMainCategories(@Url url: String): Array<Category>

    @GET
    suspend fun loadDisplayConfiguration(@Url url: String): DisplayConfig

    @GET
    suspend fun loadCurrentCart(@Url url: String): CartModel

    @Headers("Content-Type: application/json")
    @POST
    suspend fun updateCart(
            @Url url: String,
            @Body body: UpdateCart
    ): CartModel

    @Headers("Content-Type: application/json")
    @POST
    suspend fun updateMultiCart(
            @Url url: String,
            @Body body: MultiUpdateRequest
    ): CartModel

    @POST
    suspend fun setDonation(@Url url: String, @Body donationBody: DonationBody): CartModel

    /**
     * This call and getClientSecret post without a body, so the address alone selects what is
     * refreshed or fetched.
     */
    @Headers("Content-Type: application/json")
    @POST
    suspend fun refreshCart(@Url url: String): RefreshCartResponseModel

    @Headers("Content-Type: application/json")
    @POST
    suspend fun getClientSecret(@Url url: String): ClientSecretResponseModel

    /**
     * The time range travels as the request body, which Retrofit allows only on methods such as
     * POST, not GET.
     */
    @POST
    suspend fun loadAvailableTimes(
            @Url url: String,
            @Body data: TimeSlotRange
    ): List<TimeSlot>

    @GET
    suspend fun searchProducts(
            @Url url: String
    ): ProductResponse

    /**
     * The only call taking per-request headers; each map entry becomes a header on this request
     * alone.
     */
    @GET
    suspend fun loadUser(@Url url: String, @HeaderMap header: Map<String, String>): User

    @POST
    suspend fun addPromoCode(
            @Url url: String, @Body body: Map<String, String>
    ): CartModel

    @POST
    suspend fun removeDiscountCode(
            @Url url: String, @Body body: Map<String, String>
    ): CartModel

    /**
     * Declared with no return type, so only success or a thrown error reaches the caller and no
     * response model is parsed.
     */
    @POST
    suspend fun addFavored(
            @Url url: String
    )

    @POST
    suspend fun removeFavored(
            @Url url: String
    )

    @Headers("Content-Type: application/json")
    @POST
    suspend fun getConnectionToken(
            @Url url: String
    ): ConnectionTokenResponse

    @Headers("Content-Type: application/json")
    @POST
    suspend fun registerCreditCard(
            @Url url: String, @Body body: Map<String, String>
    ): CreditCardRegisterResponse

    @GET
    suspend fun loadCreditCards(@Url url: String): CreditCardResponse

    @GET
    suspend fun loadOrders(@Url url: String): OrderResponse

    @GET
    suspend fun loadOrderDetails(@Url url: String): Order

    @POST
    suspend fun confirmRefund(@Url url: String, @Body body: RefundRequest): RefundResponse

    /**
     * Takes only an address, so whatever identifies the scanned code has to be encoded in it.
     */
    @POST
    suspend fun scanQrCode(@Url url: String): QrCodeScanStamp

    @POST
    suspend fun chargeUsingExternalOperation(
            @Url url: String, @Body body: Map<String, String>
    ): OrderSummaryModel
}
