/*
 * Converts CartProductModel to and from a JSON object with snake_case keys, using Moshi. fromJson
 * matches each key against options by position and decodes it with one of four delegate adapters
 * built once at construction. It records in a bit mask which of the last four optional properties
 * appeared. It then builds the model through a cached reflective constructor that takes that mask
 * and uses defaults for unset bits. toJson writes the same twenty keys in the same order, so
 * options, the when branches, the args array and the constructor signature must stay aligned.
 */
package com.syrato.ppssdk.models.cart

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class CartProductModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CartProductModel>() {
    /**
     * Position in this list is the index selectName returns, so it fixes the branch numbers in
     * fromJson; the last key is camelCase unlike the others, and toJson writes that same spelling
     * back.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("category_id",
            "category_name", "product_id", "product_name", "variant_id", "variant_name",
            "selected_products_count", "total_variant_base_amount",
            "total_variant_tax_amount", "total_variant_discount_amount",
            "total_variant_final_amount", "total_variant_fees_base_amount",
            "total_variant_fees_tax_amount", "total_variant_fees_discount_amount",
            "total_variant_fees_final_amount", "final_variant_amount_with_fees",
            "offering_usages", "datetime_slot_id", "datetime_slot_start_date", "selectedTime")

    /**
     * One adapter serves all four Int properties; the last argument is only a name Moshi uses when
     * reporting errors.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "categoryId")

    /**
     * Shared by every required String property; a null result is turned into an error at each call
     * site.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "categoryName")

    /**
     * Used for the four String? properties, where JSON null is accepted and stored as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "feesDiscountAmount")

    /**
     * Reads offering_usages as a List of Offering through a parameterized type; each element is
     * decoded by whatever adapter Moshi resolves for Offering.
     */
    private val nullableListOfOfferingAdapter: JsonAdapter<List<Offering>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Offering::class.java),
            emptySet(), "offerings")

    /**
     * Capacity 38 fits the result exactly: 21 characters for the prefix, 16 for the class name and
     * 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("CartProductModel").append(')') }

    @Volatile
    private var constructorRef: Constructor<CartProductModel>? = null

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): CartProductModel? {
        // Every local starts null, so after the loop null means the key was absent for required
        // properties, or absent or null for optional ones.
        var categoryId: Int? = null
        var categoryName: String? = null
        var productId: Int? = null
        var productName: String? = null
        var variantId: Int? = null
        var variantName: String? = null
        var selectedProductsCount: Int? = null
        var baseAmount: String? = null
        var taxAmount: String? = null
        var discountAmount: String? = null
        var finalAmount: String? = null
        var feesBaseAmount: String? = null
        var feesTaxAmount: String? = null
        var feesDiscountAmount: String? = null
        var feesFinalAmount: String? = null
        var amountWithFees: String? = null
        var offerings: List<Offering>? = null
        var selectedTimeId: String? = null
        var slotStartDate: String? = null
        var selectedTime: String? = null
        // A set bit tells the synthetic constructor to use the default for that parameter
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 if it is not listed; a key
            // repeated in the object is decoded again and its last value wins.
            when (reader.selectName(options)) {
                -1 -> {  reader.skipName()
                    reader.skipValue()
                }
                // Required fields throw as soon as their value is JSON null, naming both the
                // property and the JSON key.
                0 -> {  categoryId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryId",
                        "category_id", reader)
                }
                1 -> categoryName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryName",
                        "category_name", reader)
                2 -> productId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "product_id", reader)
                3 -> productName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "product_name", reader)
                4 -> variantId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("variantId", "variant_id", reader)
                5 -> variantName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("variantName", "variant_name",
                    reader)
                6 -> selectedProductsCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("selectedProductsCount", "selected_products_count",
                    reader)
                7 -> baseAmount = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("baseAmount", "total_variant_base_amount", reader)
                8 -> taxAmount = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("taxAmount", "total_variant_tax_amount", reader)
                9 -> discountAmount = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("discountAmount", "total_variant_discount_amount",
                    reader)
                10 -> finalAmount = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("finalAmount", "total_variant_final_amount", reader)
                11 -> feesBaseAmount = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("feesBaseAmount", "total_variant_fees_base_amount",
                    reader)
                12 -> feesTaxAmount = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("feesTaxAmount", "total_variant_fees_tax_amount",
                    reader)
                // feesDiscountAmount is nullable but has no mask bit, so an absent key and an
                // explicit null both pass null to the constructor.
                13 -> feesDiscountAmount = nullableStringAdapter.fromJson(reader)
                14 -> feesFinalAmount = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("feesFinalAmount",
                        "total_variant_fees_final_amount", reader)
                15 -> amountWithFees = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("amountWithFees",
                        "final_variant_amount_with_fees", reader)
                16 -> {
                    offerings = nullableListOfOfferingAdapter.fromJson(reader)
                    // Clearing bit 16 (0xfffeffff) marks parameter 16 as supplied, so even an
                    // explicit null replaces the default; the masks below clear bits 17, 18 and 19
                    // for parameters 17 to 19 in the same way.
                    mask = mask and 0xfffeffffL.toInt()
                }
                17 -> {  selectedTimeId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffdffffL.toInt()
                }
                18 -> {  slotStartDate = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffbffffL.toInt()
                }
                19 -> {
                    selectedTime = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfff7ffffL.toInt()
                }
            }
        }
        // Presence checks come only after the object is closed, so a key may appear anywhere in
        // it.
        reader.endObject()
        // The signature is the 20 properties in parameter order, then an Int mask and the marker
        // type, matching the constructor Kotlin provides for default arguments; parameter 16 is
        // the raw List class.
        val localConstructor: Constructor<CartProductModel> = constructorRef ?:
            CartProductModel::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                        String::class.java, Int::class.javaPrimitiveType, String::class.java,
                        Int::class.javaPrimitiveType, String::class.java,
                        Int::class.javaPrimitiveType, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        List::class.java, String::class.java, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
        // Slots 0 to 19 follow the options order, slot 20 carries the mask and slot 21 the marker
        // argument, which is passed as null.
        val args: Array<Any?> = arrayOfNulls<Any?>(22)
        // A required value still null here means its key never appeared, which is reported as a
        // missing property rather than an unexpected null.
        args[0] = categoryId ?: throw Util.missingProperty("categoryId",
                "category_id", reader)
        args[1] = categoryName ?: throw Util.missingProperty("categoryName",
                "category_name", reader)
        args[2] = productId ?: throw Util.missingProperty("id", "product_id", reader)
        args[3] = productName ?: throw Util.missingProperty("name", "product_name",
                reader)
        args[4] = variantId ?: throw Util.missingProperty("variantId", "variant_id",
                reader)
        args[5] = variantName ?: throw Util.missingProperty("variantName",
                "variant_name", reader)
        args[6] = selectedProductsCount ?:
                throw Util.missingProperty("selectedProductsCount", "selected_products_count", reader)
        args[7] = baseAmount ?: throw Util.missingProperty("baseAmount",
                "total_variant_base_amount", reader)
        args[8] = taxAmount ?: throw Util.missingProperty("taxAmount",
                "total_variant_tax_amount", reader)
        args[9] = discountAmount ?: throw Util.missingProperty("discountAmount",
                "total_variant_discount_amount", reader)
        args[10] = finalAmount ?: throw Util.missingProperty("finalAmount",
                "total_variant_final_amount", reader)
        args[11] = feesBaseAmount ?: throw Util.missingProperty("feesBaseAmount",
                "total_variant_fees_base_amount", reader)
        args[12] = feesTaxAmount ?: throw Util.missingProperty("feesTaxAmount",
                "total_variant_fees_tax_amount", reader)
        args[13] = feesDiscountAmount
        args[14] = feesFinalAmount ?: throw Util.missingProperty("feesFinalAmount",
                "total_variant_fees_final_amount", reader)
        args[15] = amountWithFees ?: throw Util.missingProperty("amountWithFees",
                "final_variant_amount_with_fees", reader)
        // Optional values go in as read; where their mask bit is still set, the constructor
        // ignores the slot and uses the default.
        args[16] = offerings
        args[17] = selectedTimeId
        args[18] = slotStartDate
        args[19] = selectedTime
        args[20] = mask
        args[21] = null
        // Per Java reflection, an exception thrown inside the constructor reaches the caller
        // wrapped in InvocationTargetException.
        return localConstructor.newInstance(*args)
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: CartProductModel?) {
        // A null model is rejected; callers who need null written must wrap this adapter with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the options order; for the five nullable properties, whether a null
        // entry appears depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("category_id")
        intAdapter.toJson(writer, value.categoryId)
        writer.name("category_name")
        stringAdapter.toJson(writer, value.categoryName)
        writer.name("product_id")
        intAdapter.toJson(writer, value.id)
        writer.name("product_name")
        stringAdapter.toJson(writer, value.name)
        writer.name("variant_id")
        intAdapter.toJson(writer, value.variantId)
        writer.name("variant_name")
        stringAdapter.toJson(writer, value.variantName)
        writer.name("selected_products_count")
        intAdapter.toJson(writer, value.selectedProductsCount)
        writer.name("total_variant_base_amount")
        stringAdapter.toJson(writer, value.baseAmount)
        writer.name("total_variant_tax_amount")
        stringAdapter.toJson(writer, value.taxAmount)
        writer.name("total_variant_discount_amount")
        stringAdapter.toJson(writer, value.discountAmount)
        writer.name("total_variant_final_amount")
        stringAdapter.toJson(writer, value.finalAmount)
        writer.name("total_variant_fees_base_amount")
        stringAdapter.toJson(writer, value.feesBaseAmount)
        writer.name("total_variant_fees_tax_amount")
        stringAdapter.toJson(writer, value.feesTaxAmount)
        writer.name("total_variant_fees_discount_amount")
        nullableStringAdapter.toJson(writer, value.feesDiscountAmount)
        writer.name("total_variant_fees_final_amount")
        stringAdapter.toJson(writer, value.feesFinalAmount)
        writer.name("final_variant_amount_with_fees")
        stringAdapter.toJson(writer, value.amountWithFees)
        writer.name("offering_usages")
        // A null list written here and read back clears bit 16, so the model keeps null instead of
        // taking the default.
        nullableListOfOfferingAdapter.toJson(writer, value.offerings)
        writer.name("datetime_slot_id")
        nullableStringAdapter.toJson(writer, value.selectedTimeId)
        writer.name("datetime_slot_start_date")
        nullableStringAdapter.toJson(writer, value.slotStartDate)
        writer.name("selectedTime")
        nullableStringAdapter.toJson(writer, value.selectedTime)
        writer.endObject()
    }
}
