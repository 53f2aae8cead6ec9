/*
 * Wraps the shop backend's HTTP endpoints in suspend functions that build a request path and body
 * and return the parsed models. One Retrofit service is built lazily on first use. Its OkHttp
 * interceptor adds client, SDK, device and session headers to every request, reading them from
 * PPSSDK when each request is sent. Most methods fill a path template from PPSSDK.webConfig with
 * String.format and pass it to the service. Product loads also hand the results to the product
 * image manager. Paged list methods return a Pair whose first value tells whether another page
 * exists.
 */
package com.syrato.ppssdk.network.pps

import com.syrato.ppssdk.BuildConfig
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.ConnectionTokenResponse
import com.syrato.ppssdk.models.DonationBody
import com.syrato.ppssdk.models.User
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.models.cards.CreditCardRegisterResponse
import com.syrato.ppssdk.models.cart.CartModel
import com.syrato.ppssdk.models.cart.MultiUpdateRequest
import com.syrato.ppssdk.models.cart.RefreshCartResponseModel
import com.syrato.ppssdk.models.cart.UpdateCart
import com.syrato.ppssdk.models.config.DisplayConfig
import com.syrato.ppssdk.models.location.Location
import com.syrato.ppssdk.models.location.LocationResponse
import com.syrato.ppssdk.models.main.Category
import com.syrato.ppssdk.models.main.MainSection
import com.syrato.ppssdk.models.order.ConfirmCCPaymentBody
import com.syrato.ppssdk.models.order.Order
import com.syrato.ppssdk.models.order.OrderSummaryModel
import com.syrato.ppssdk.models.products.Product
import com.syrato.ppssdk.models.qr_scan.QrCodeScanStamp
import com.syrato.ppssdk.models.refund.RefundRequest
import com.syrato.ppssdk.models.refund.RefundResponse
import com.syrato.ppssdk.models.time.TimeSlot
import com.syrato.ppssdk.models.time.TimeSlotRange
import com.syrato.ppssdk.network.serverOverride
import com.syrato.ppssdk.presentation.search.SearchModel
import com.syrato.ppssdk.utils.DateFormats
import com.syrato.ppssdk.utils.parse.Parser
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Repository class responsible for making network calls to the PPS API.
 */
class PPSRepository {

    /**
     * Built once, on the first call of any method. The interceptor reads PPSSDK values on each
     * request rather than at build time, so a later change to the session or notification token is
     * still sent without rebuilding the service.
     */
    private val service: PPSApi by lazy {
        // The interceptor is added before serverOverride() runs on the same builder, so that call
        // sees a builder that already adds the headers.
        val client = OkHttpClient.Builder().apply {
            // Each request is copied with newBuilder() and the headers are added to the copy,
            // because the incoming request cannot be changed in place.
            addInterceptor(Interceptor { chain ->
                val request = chain.request().newBuilder()
                    .addHeader("PPS-CLIENT-SECRET", PPSSDK.clientSecret)
                    .addHeader("PPS-SDK-VERSION", BuildConfig.SDK_VERSION)
                    .addHeader("PPS-DEVICE-TYPE", BuildConfig.DEVICE_TYPE)
                    .addHeader("PPS-DEVICE-ID", PPSSDK.deviceUUID)
                    .addHeader("PPS-USER-AUTHORIZATION", PPSSDK.userManager.getFormattedSession())
                // The notification key header is added only when the token is neither null nor
                // blank; otherwise the request goes out without it.
                if (!PPSSDK.FCMToken.isNullOrBlank()) {
                    request.addHeader("PPS-DEVICE-NOTIFICATION-KEY", PPSSDK.FCMToken ?: "")
                }
                // The request is built only after the optional header is added, so every header
                // ends up on the request that proceeds down the chain.
                chain.proceed(request.build())
            })
            serverOverride()
        }

        // Parser.factory() supplies the converter that turns response bodies into the model types
        // these methods return.
        val retrofit = Retrofit.Builder()
            .baseUrl("https://shop-backend.example/")
            .addConverterFactory(Parser.factory())
            .client(client.build())
            .build()
        retrofit.create(PPSApi::class.java)
    }

    suspend fun loadConfig() = service.loadConfiguration()

    suspend fun loadProductForEventId(eventId: String): List<Product> {
        // The event id replaces the format specifier in the configured template, so the template
        // must contain exactly the placeholders String.format expects here.
        val path = String.format(PPSSDK.webConfig.productsByEventUrl, eventId)
        val response = service.loadProducts(path)
        val products = response.results

        // Image URLs are stored before the list is returned, so callers can look them up as soon
        // as this method finishes.
        PPSSDK.productImageManager.storeProductImageUrl(products)

        return products
    }

    suspend fun loadProductDetail(productId: String): Product {
        val path = String.format(PPSSDK.webConfig.productDetailUrl, productId)
        val response = service.loadEventDetail(path)

        PPSSDK.productImageManager.storeProductImageUrl(response)

        return response
    }

    suspend fun loadCurrentCart(): CartModel {
        return service.loadCurrentCart(PPSSDK.webConfig.getCartUrl)
    }

    /**
     * dateTimeId may be null; it is passed unchanged inside UpdateCart with the new count for that
     * variant.
     */
    suspend fun updateCart(productVariantId: String, newCount: Int, dateTimeId: String?): CartModel {
        return service.updateCart(String.format(PPSSDK.webConfig.updateCartUrl, productVariantId), UpdateCart(newCount, dateTimeId))
    }

    /**
     * All item changes go in one request body, and the server answers with a single cart.
     */
    suspend fun updateMultiCart(items: List<UpdateCart>): CartModel {
        return service.updateMultiCart(PPSSDK.webConfig.updateMultiCartUrl, MultiUpdateRequest(items))
    }

    suspend fun refreshCart(cartId: String): RefreshCartResponseModel {
        return service.refreshCart(String.format(PPSSDK.webConfig.refreshCart, cartId))
    }

    suspend fun loadAvailableTime(productId: String): List<TimeSlot> {
        val path = String.format(PPSSDK.webConfig.timeSlotUrl, productId)

        // The calendar starts at the current instant in UTC. That instant is formatted as the
        // start of the range before the calendar is moved forward.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val startDate = calendar.time
        // Both ends use the same pattern in UTC, which the trailing Z marks; the fraction is
        // written as milliseconds followed by 000.
        val from = SimpleDateFormat(DateFormats.ISO_FORMAT_WITH_MS, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(startDate)
        // Adding to DAY_OF_YEAR carries over month and year ends. A window that starts in late
        // December therefore ends 30 days later in the next year.
        calendar.add(Calendar.DAY_OF_YEAR, 30)
        val endDate = calendar.time
        val to = SimpleDateFormat(DateFormats.ISO_FORMAT_WITH_MS, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(endDate)

        return service.loadAvailableTimes(path, TimeSlotRange(from, to))
    }

    suspend fun loadMainCategories(): Array<Category> {
        return service.loadMainCategories(PPSSDK.webConfig.mainCategoriesUrl)
    }

    suspend fun loadMainSectionForCategory(categoryId: Int): Pair<Boolean, Array<MainSection>> {
        val path = String.format(PPSSDK.webConfig.mainSectionsUrl, categoryId)
        // The first value is always false here. Unlike loadOrders, this method does not report
        // whether more pages exist.
        return Pair(false, service.loadMainSection(path))
    }

    suspend fun loadOrders(page: Int = 1, pageSize: Int = 25): Pair<Boolean, Array<Order>> {
        // The template takes two arguments in this order. For example, page 2 with pageSize 25
        // fills the first placeholder with 2 and the second with 25.
        val path = String.format(PPSSDK.webConfig.ordersListUrl, page, pageSize)
        val orders = service.loadOrders(path)
        // The Boolean is true only when the response's next field holds non-blank text. A null or
        // empty next marks the last page.
        return Pair(!orders.next.isNullOrBlank(), orders.results)
    }

    suspend fun loadOrderDetails(identifier: String): Order {
        val path = String.format(PPSSDK.webConfig.orderDetailUrl, identifier)
        return service.loadOrderDetails(path)
    }

    suspend fun loadSection(sectionId: String): MainSection {
        val path = String.format(PPSSDK.webConfig.sectionByIdUrl, sectionId)
        return service.loadSection(path)
    }

    suspend fun loadDisplayConfig(): DisplayConfig {
        return service.loadDisplayConfiguration(PPSSDK.webConfig.displayBrandUrl)
    }

    suspend fun loadCreditCards(): List<CardModel> {
        // Only the results list is returned; the response's other fields are dropped.
        return service.loadCreditCards(PPSSDK.webConfig.creditCardsUrl).results
    }

    suspend fun registerCreditCard(id: String): CreditCardRegisterResponse {
        return service.registerCreditCard(PPSSDK.webConfig.creditCardsRegisterUrl, hashMapOf("credit_card_token" to id))
    }

    suspend fun confirmPaymentWithData(id: String, price: String, token: String, fName: String?, lName: String?, eMail: String?): OrderSummaryModel {
        val path = String.format(PPSSDK.webConfig.submitUsingTokenUrl, id)
        // Amount and token are always sent. Each name or email field is added only when its
        // argument is non-null, so null values leave the key out rather than sending it empty.
        val body = HashMap<String, String>()
        body["credit_card_amount"] = price
        body["payment_token"] = token
        fName?.run { body["provided_first_name"] = fName }
        lName?.run { body["provided_last_name"] = lName }
        eMail?.run { body["provided_email"] = eMail }
        return service.chargeUsingToken(path, body)
    }

    suspend fun confirmCCPayment(id: String, price: String, ccId: String): OrderSummaryModel {
        val path = String.format(PPSSDK.webConfig.submitUsingSavedCCUrl, id)
        return service.chargeUsingCC(path, ConfirmCCPaymentBody(price, ccId))
    }

    suspend fun chargeExternal(cartId: String, token: String, price: String, fName: String, lName: String, email: String): OrderSummaryModel {
        val path = String.format(PPSSDK.webConfig.submitExternalOperationUrl, cartId)
        // Unlike confirmPaymentWithData, all five fields are required here and always written to
        // the body.
        val body = HashMap<String, String>()
        body["provided_email"] = email
        body["provided_first_name"] = fName
        body["provided_last_name"] = lName
        body["credit_card_amount"] = price
        body["external_operation_token"] = token
        return service.chargeUsingExternalOperation(path, body)
    }

    suspend fun addPromoCode(id: String, promoCode: String): CartModel {
        val path = String.format(PPSSDK.webConfig.addDiscountCodeUrl, id)
        // The code is sent under the discount_code key, the same key removeDiscountCode uses.
        return service.addPromoCode(path, hashMapOf("discount_code" to promoCode))
    }

    suspend fun removeDiscountCode(id: String, discountCode: String): CartModel {
        val path = String.format(PPSSDK.webConfig.removeDiscountCodeUrl, id)
        return service.removeDiscountCode(path, hashMapOf("discount_code" to discountCode))
    }

    suspend fun scanQrCode(qrCode: String): QrCodeScanStamp {
        val path = String.format(PPSSDK.webConfig.qrScanUrl, qrCode)
        return service.scanQrCode(path)
    }

    suspend fun getConnectionToken(): ConnectionTokenResponse {
        return service.getConnectionToken(PPSSDK.webConfig.connectionTokenUrl)
    }

    suspend fun searchProduct(query: String, page: Int = 1): Pair<Boolean, List<SearchModel>> {
        // The query is inserted into the path as given, before the page number.
        val path = String.format(PPSSDK.webConfig.searchProductUrl, query, page)
        val response = service.searchProducts(path)
        return Pair(!response.next.isNullOrBlank(), response.results)
    }

    /**
     * Returns true whenever the call completes. A failure thrown by the service call propagates,
     * so this method never returns false.
     */
    suspend fun addToFavorite(productId: String): Boolean {
        val path = String.format(PPSSDK.webConfig.productAddFavored, productId)
        service.addFavored(path)
        return true
    }

    /**
     * Same pattern as addToFavorite: the result is discarded and true means only that no exception
     * was thrown.
     */
    suspend fun removeFromFavorite(productId: String): Boolean {
        val path = String.format(PPSSDK.webConfig.productRemoveFavored, productId)
        service.removeFavored(path)
        return true
    }

    suspend fun confirmRefund(orderId: String, amount: String, note: String, products: List<String>): RefundResponse {
        val path = String.format(PPSSDK.webConfig.orderRefund, orderId)
        // The constructor takes amount, product ids and note in that order, which differs from
        // this method's parameter order.
        val request = RefundRequest(amount, products, note)
        return service.confirmRefund(path, request)
    }

    suspend fun loadUserData(): User {
        val path = PPSSDK.webConfig.getMeUrl
        // These headers are passed per call, on top of the ones the interceptor adds.
        // Authorization carries the same formatted session that the interceptor sends as
        // PPS-USER-AUTHORIZATION.
        val headers = hashMapOf(
            "WS_VERSION" to "4",
            "Content-Type" to "application/json",
            "Authorization" to PPSSDK.userManager.getFormattedSession(),
        )
        return service.loadUser(path, headers)
    }

    suspend fun setDonation(cartId: String, amount: String): CartModel {
        val path = String.format(PPSSDK.webConfig.setDonationUrl, cartId)
        // The amount string is wrapped as is in the body; this method does no parsing or checking.
        val donationBody = DonationBody(amount)
        return service.setDonation(path, donationBody)
    }

    suspend fun getPlaces(): LocationResponse {
        return service.getPlaces(PPSSDK.webConfig.placesUrl)
    }

    suspend fun getPlaceDetail(locationId: String): Location {
        // The location id fills the detail template; the list of all places comes from getPlaces
        // without a parameter.
        val path = String.format(PPSSDK.webConfig.placeDetailUrl, locationId)
        return service.getPlaceDetail(path)
    }
}
