/*
 * Holds the request headers and web endpoints read from a config JSON, which Moshi binds through
 * WebConfigJsonAdapter. Each URL property looks up its key in the pps_url_mapping map and falls
 * back to a built-in address when that key is absent. The lookups run once, during construction,
 * so the URL properties are fixed from then on; assigning a new map to linksPPS later does not
 * change them. Templates that contain %s or %d placeholders are written in String.format style and
 * need their values filled in.
 */
package com.syrato.ppssdk.models.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every constructor parameter has a default, so a JSON object missing any of the three keys still
 * builds, with an empty map for that key; an empty pps_url_mapping leaves every URL at its
 * fallback.
 */
@JsonClass(generateAdapter = true)
class WebConfig(
    val headers: Map<String, Any> = mapOf(),

    @Json(name = "third_party_url_mapping")
    internal var linksThirdParty: Map<String, String> = mapOf(),

    @Json(name = "pps_url_mapping")
    internal var linksPPS: Map<String, String> = mapOf()
) {

    // PRODUCTS
    internal val updateMultiCartUrl = linksPPS.getOrElse("update_multi"){"https://store-api.example/api/ordering/v1/cart_service/product_variants/group_set/"}
    /**
     * getOrElse calls the fallback lambda only when the key is missing; a key that is present
     * always wins, whatever its value, and the single %s fills one path segment.
     */
    internal val productAddFavored = linksPPS.getOrElse("product_add_favored"){"https://store-api.example/api/products/v1/products/%s/add_to_favorites/"}
    internal val productRemoveFavored = linksPPS.getOrElse("product_remove_favored"){"https://store-api.example/api/products/v1/products/%s/remove_from_favorites/"}
    /**
     * Here the %s lands in a query parameter rather than the path, and this class does no escaping
     * of the value that goes into it.
     */
    internal val productsByEventUrl = linksPPS.getOrElse("products_by_event"){"https://store-api.example/api/products/v1/products/?event__external_id=%s"}
    internal val productDetailUrl = linksPPS.getOrElse("product_detail"){"https://store-api.example/api/products/v1/products/%s/"}

    // CONFIG DISPLAY
    internal val displayBrandUrl = linksPPS.getOrElse("display_config"){"https://store-api.example/api/application/v1/display_settings/get_my_configs/"}
    internal val mainCategoriesUrl = linksPPS.getOrElse("main_categories"){"https://store-api.example/api/application/v1/display_settings/categories/"}
    /**
     * The %s becomes the category query value, so sections are listed per category, while the
     * categories URL above takes no placeholder.
     */
    internal val mainSectionsUrl = linksPPS.getOrElse("main_sections"){"https://store-api.example/api/application/v1/display_settings/sections/?category=%s"}
    internal val sectionByIdUrl = linksPPS.getOrElse("get_section"){"https://store-api.example/api/application/v1/display_settings/sections/%s"}

    // BOOKING
    internal val timeSlotUrl = linksPPS.getOrElse("product_time_slot"){"https://store-api.example/api/ordering/v1/cart_service/product_variants/%s/get_time_slots_availability/"}
    /**
     * The %s is a path segment under cart/, and the other submit_using_* and
     * submit_external_operation templates below share this shape.
     */
    internal val submitUsingTokenUrl = linksPPS.getOrElse("charge_using_token"){"https://store-api.example/api/ordering/v1/cart_service/cart/%s/submit_using_token/"}

    // CART
    internal val creditCardsUrl = linksPPS.getOrElse("credit_cards_list"){"https://store-api.example/api/end_user/cc_payments/v1/credit_cards/"}
    internal val creditCardsRegisterUrl = linksPPS.getOrElse("credit_cards_register"){"https://store-api.example/api/end_user/cc_payments/v1/credit_cards/register/"}
    internal val submitUsingSavedCCUrl = linksPPS.getOrElse("charge_using_registration_cc"){"https://store-api.example/api/ordering/v1/cart_service/cart/%s/submit_using_registered_cc/"}
    internal val submitExternalOperationUrl = linksPPS.getOrElse("charge_external_operation"){"https://store-api.example/api/ordering/v1/cart_service/cart/%s/submit_external_operation/"}
    /**
     * Takes no placeholder, unlike the manage_open_cart templates below, which each need one path
     * segment before their action.
     */
    internal val getCartUrl = linksPPS.getOrElse("get_cart"){"https://store-api.example/api/ordering/v1/cart_service/manage_open_cart/current_cart/"}
    internal val addDiscountCodeUrl = linksPPS.getOrElse("discount_code"){"https://store-api.example/api/ordering/v1/cart_service/manage_open_cart/%s/add_discount_code/"}
    internal val removeDiscountCodeUrl = linksPPS.getOrElse("remove_discount_code"){"https://store-api.example/api/ordering/v1/cart_service/manage_open_cart/%s/remove_discount_code/"}
    internal val refreshCart = linksPPS.getOrElse("refresh_cart"){"https://store-api.example/api/ordering/v1/cart_service/manage_open_cart/%s/refresh_cart/"}
    internal val updateCartUrl = linksPPS.getOrElse("update_cart"){"https://store-api.example/api/ordering/v1/cart_service/product_variants/%s/set/"}

    // ORDERS
    internal val ordersListUrl = linksPPS.getOrElse("orders"){"https://store-api.example/api/end_user/orders/v1/orders/?page=%d&page_size=%d"}
    internal val orderDetailUrl = linksPPS.getOrElse("order_detail"){"https://store-api.example/api/end_user/orders/v1/orders/%s/get_with_qr_codes/"}
    internal val qrScanUrl = linksPPS.getOrElse("scan_product_qr_code"){"https://store-api.example/api/device/sales/purchased_products/%s/scan_product_qr_code/"}
    internal val connectionTokenUrl = linksPPS.getOrElse("get_connection_token"){"https://store-api.example/api/any/cc_payments/v1/terminal/get_connection_token/"}
    /**
     * Mixes a %s and a %d, so arguments must be a string then an integer: formatting with "shoe"
     * and 3 gives ...products/?name__icontains=shoe&page=3.
     */
    internal val searchProductUrl = linksPPS.getOrElse("search_product"){"https://store-api.example/api/products/v1/products/?name__icontains=%s&page=%d"}
    internal val orderRefund = linksPPS.getOrElse("order_refund"){"https://store-api.example/api/end_user/orders/v1/orders/%s/request_return/"}

    // USER
    internal val signIn = linksPPS.getOrElse("authorization_login"){"https://accounts-api.example/api/v2/pps/login/"}
    internal val signInFb = linksPPS.getOrElse("authorization_facebook"){""}
    internal val signUp = linksPPS.getOrElse("authorization_register"){"https://accounts-api.example/api/v2/pps/signup/"}
    internal val forgotPassword = linksPPS.getOrElse("authorization_reset_password"){"https://accounts-api.example/api/v2/pps/forgot_password/"}
    internal val getMeUrl = linksPPS.getOrElse("get_me"){"https://accounts-api.example/api/v2/pps/user/me/"}

    // DONATIONS
    internal val setDonationUrl = linksPPS.getOrElse("set_donation"){"https://store-api.example/api/ordering/v1/cart_service/manage_open_cart/%s/set_donation/"}


    // PLACES
    internal val placesUrl = linksPPS.getOrElse("places"){"https://store-api.example/api/venues/v1/places/"}
    /**
     * The %s fills the path segment after places/, matching the list URL above with one extra
     * segment.
     */
    internal val placeDetailUrl = linksPPS.getOrElse("place_detail"){"https://store-api.example/api/venues/v1/places/%s/"}
}
