/*
 * Describes an SDK brand: default logos, background image, colors and text values, plus getters
 * that prefer live values from PPSSDK's display config or selected location and fall back to the
 * stored defaults. A Brand is built by the primary constructor, by a constructor taking resource
 * ids, or by the Builder from JSON, hex strings or resources. The getters read PPSSDK on every
 * access, so config changes made after construction show through.
 */
package com.syrato.ppssdk.config

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.HexColor
import com.syrato.ppssdk.utils.parse.Parser

/**
 * Only primary-constructor values take part in equals, hashCode and copy; the computed getters in
 * the body are excluded.
 */
data class Brand(
    val navBarLogoDef: Image,
    val whiteLogoDef: Image,
    val colorLogoDef: Image,
    val bgImage: Image,
    @HexColor val mainColorDef: Int,
    @HexColor val contrastColorDef: Int,
    @HexColor val textColor: Int,
    @HexColor val bgColor: Int,
    @HexColor val navBarBgColor: Int = Color.WHITE,
    val currency: String = "$",
    val currencyName: String = "usd",
    val locationDef: String = "San Diego",
    val companion: String = "Wanderly",
    val merchantName: String = "Wanderly Corp"
) {

    // Values from the remote display config take precedence over the defaults.
    val mainColor: Int get() = PPSSDK.displayConfig?.theme?.mainColor ?: mainColorDef
    /**
     * Reads the theme's secondaryColor; a null config, theme or color yields contrastColorDef.
     */
    val contrastColor: Int get() = PPSSDK.displayConfig?.theme?.secondaryColor ?: contrastColorDef

    /**
     * Resolves color resource ids to ARGB ints with ContextCompat.getColor; the ninth argument
     * passes the main color resource again, so navBarBgColor equals the main color instead of
     * Color.WHITE.
     */
    constructor(
        context: Context,
        navLogoRes: Int = R.drawable.pps_sdk_nav_logo,
        whiteLogoRes: Int = R.drawable.pps_sdk_white_logo,
        colorLogo: Int = R.drawable.pps_sdk_color_logo,
        bgImage: Int = R.drawable.pps_sdk_bg_image,
        mainColor: Int = R.color.pps_sdk_main_color,
        contrastColor: Int = R.color.pps_sdk_contrast_color,
        textColor: Int = R.color.pps_sdk_text_color,
        bgColor: Int = R.color.pps_sdk_bg_color
    ) : this(
        ResourceImage(navLogoRes),
        ResourceImage(whiteLogoRes),
        ResourceImage(colorLogo),
        ResourceImage(bgImage),
        ContextCompat.getColor(context, mainColor),
        ContextCompat.getColor(context, contrastColor),
        ContextCompat.getColor(context, textColor),
        ContextCompat.getColor(context, bgColor),
        ContextCompat.getColor(context, mainColor)
    )

    /**
     * Name of the location selected in PPSSDK, else locationDef.
     */
    val location: String
        get() = PPSSDK.selectedLocation?.name ?: locationDef

    /**
     * colorLogo and navBarLogo both read brandingImage, so with that value set they return equal
     * WebImages; a new WebImage is built on each access.
     */
    val colorLogo: Image
        get() = PPSSDK.displayConfig?.brandingImage?.let { WebImage(it) } ?: colorLogoDef

    val whiteLogo: Image
        get() = PPSSDK.displayConfig?.mainImage?.let { WebImage(it) } ?: whiteLogoDef

    val navBarLogo: Image
        get() = PPSSDK.displayConfig?.brandingImage?.let { WebImage(it) } ?: navBarLogoDef

    object Builder {
        /**
         * Reads the raw resource as text and parses it into a Brand; a missing resource or any
         * parse exception is printed and returns null, so callers must handle null.
         */
        fun createFromJson(context: Context, jsonRes: Int): Brand? {
            return try {
                val strJson = context.resources.openRawResource(jsonRes)
                    .bufferedReader().use { it.readText() }
                Parser.fromJson(strJson, Brand::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        fun createFromJson(jsonString: String): Brand? {
            return try {
                Parser.fromJson(jsonString, Brand::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Color.parseColor turns "#FF0000" into 0xFFFF0000; an unparseable string throws
         * IllegalArgumentException, which is not caught here.
         */
        fun create(
            navBarLogo: Image,
            whiteLogo: Image,
            colorLogo: Image,
            bgImage: Image,
            mainColor: String,
            contrastColor: String,
            textColor: String,
            bgColor: String,
            navBarBgColor: String = mainColor
        ): Brand {
            return Brand(
                navBarLogo,
                whiteLogo,
                colorLogo,
                bgImage,
                Color.parseColor(mainColor),
                Color.parseColor(contrastColor),
                Color.parseColor(textColor),
                Color.parseColor(bgColor),
                Color.parseColor(navBarBgColor)
            )
        }

        fun createFromResources(
            context: Context,
            navLogoRes: Int = R.drawable.pps_sdk_nav_logo,
            whiteLogoRes: Int = R.drawable.pps_sdk_white_logo,
            colorLogo: Int = R.drawable.pps_sdk_color_logo,
            bgImage: Int = R.drawable.pps_sdk_bg_image,
            mainColor: Int = R.color.pps_sdk_main_color,
            contrastColor: Int = R.color.pps_sdk_contrast_color,
            textColor: Int = R.color.pps_sdk_text_color,
            bgColor: Int = R.color.pps_sdk_bg_color
        ): Brand {
            // navBarBgColor is not passed, so it keeps Color.WHITE, unlike the resource-id
            // constructor.
            return Brand(
                ResourceImage(navLogoRes),
                ResourceImage(whiteLogoRes),
                ResourceImage(colorLogo),
                ResourceImage(bgImage),
                ContextCompat.getColor(context, mainColor),
                ContextCompat.getColor(context, contrastColor),
                ContextCompat.getColor(context, textColor),
                ContextCompat.getColor(context, bgColor),
            )
        }
    }
}
