/*
 * Converts a PurchaseProduct to and from a JSON object with snake_case keys using Moshi. fromJson
 * reads each key by its index in options, keeps values in local variables, and builds the object
 * through a cached reflective constructor call. Thirteen fields are required and fail when null or
 * absent. Four optional fields record whether they were present in an int mask, so the constructor
 * can use its defaults for the absent ones. toJson writes all seventeen keys back in a fixed
 * order, so a written object can be read again.
 */
package com.syrato.ppssdk.models.order

import com.syrato.ppssdk.models.cart.Offering
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PurchaseProductJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PurchaseProduct>() {

    /**
     * selectName returns a position in this list, and the when branches in fromJson depend on that
     * position, so reordering or inserting names here changes which field each key fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "identifier",
        "delivery_status",
        "category_id",
        "category_name",
        "product_id",
        "product_name",
        "variant_id",
        "variant_name",
        "base_amount",
        "discount_amount",
        "final_amount",
        "tax_amount",
        "offering_usages",
        "datetime_slot",
        "qr_code",
        "has_pending_return_requests"
    )

    /**
     * The five required Int fields share this adapter; the name passed here is only a label used
     * in error messages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!, emptySet(), "_id"
    )

    /**
     * The eight required String fields share this non-null adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "identifier"
    )

    /**
     * Builds the List<Offering> type at runtime, because a plain class token cannot express the
     * element type.
     */
    private val nullableListOfOfferingAdapter: JsonAdapter<List<Offering>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Offering::class.java), emptySet(), "offerings")

    private val nullableDateTimeSlotAdapter: JsonAdapter<DateTimeSlot?> =
        moshi.adapter(DateTimeSlot::class.java, emptySet(), "dateSlot")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "qrCode")

    /**
     * Uses the boxed Boolean class so an explicit JSON null can be carried through as a null
     * value.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasPendingRefund")

    /**
     * The constructor is looked up once and then reused. The field is volatile so a constructor
     * stored by one thread is visible to others; if two threads race, both find the same
     * constructor and either result can be kept.
     */
    @Volatile
    private var constructorRef: Constructor<PurchaseProduct>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("PurchaseProduct").append(')')
    }

    /**
     * Reads exactly one JSON object. If a key appears twice, the later value overwrites the
     * earlier one, and for the optional keys it clears the same bit again.
     */
    override fun fromJson(reader: JsonReader): PurchaseProduct {

        var _id: Int? = null
        var identifier: String? = null
        var deliveryStatus: Int? = null
        var categoryId: Int? = null
        var categoryName: String? = null
        var id: Int? = null
        var name: String? = null
        var variantId: Int? = null
        var variantName: String? = null
        var baseAmount: String? = null
        var discountAmount: String? = null
        var finalAmount: String? = null
        var taxAmount: String? = null
        var offerings: List<Offering>? = null
        var dateSlot: DateTimeSlot? = null
        var qrCode: String? = null
        var hasPendingRefund: Boolean? = null

        reader.beginObject()
        // A cleared bit marks an optional parameter that was present in the JSON;
        // set bits let the constructor fall back to its default value.
        var mask = -1

        while (reader.hasNext()) {

            when (reader.selectName(options)) {

                // An explicit null for a required key fails right away. A key that never appears
                // is reported only after the whole object has been read.
                0 -> _id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("_id", "id", reader)

                1 -> identifier = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("identifier", "identifier", reader)

                2 -> deliveryStatus = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("deliveryStatus", "delivery_status", reader)

                3 -> categoryId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("categoryId", "category_id", reader)

                4 -> categoryName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("categoryName", "category_name", reader)

                5 -> id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "product_id", reader)

                6 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "product_name", reader)

                7 -> variantId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("variantId", "variant_id", reader)

                8 -> variantName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("variantName", "variant_name", reader)

                9 -> baseAmount = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("baseAmount", "base_amount", reader)

                10 -> discountAmount = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("discountAmount", "discount_amount", reader)

                11 -> finalAmount = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("finalAmount", "final_amount", reader)

                12 -> taxAmount = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("taxAmount", "tax_amount", reader)

                13 -> {
                    offerings = nullableListOfOfferingAdapter.fromJson(reader)
                    // Bit n of the mask matches constructor parameter n, so this clears bit 13 for
                    // offerings. For example, if only qr_code is present, the mask is -1 and
                    // 0xFFFF7FFF, which clears only bit 15. Offerings, dateSlot and
                    // hasPendingRefund then take their defaults. An explicit JSON null still
                    // clears the bit, so the constructor gets null instead of the default.
                    mask = mask and 0xFFFFDFFF.toInt()
                }

                14 -> {
                    dateSlot = nullableDateTimeSlotAdapter.fromJson(reader)
                    mask = mask and 0xFFFFBFFF.toInt()
                }

                15 -> {
                    qrCode = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFF7FFF.toInt()
                }

                16 -> {
                    hasPendingRefund = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xFFFEFFFF.toInt()
                }

                -1 -> {
                    // Unknown keys are consumed as a name and value pair so the reader stays
                    // aligned with the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        // Ends the object before building the instance, so values are checked only once the whole
        // object has been read.
        reader.endObject()

        var ctor = constructorRef
        if (ctor == null) {
            // The parameter types must match the constructor exactly: the seventeen property types
            // in declaration order, then the Int mask and the marker type. A mismatch makes this
            // lookup throw NoSuchMethodException.
            ctor = PurchaseProduct::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                DateTimeSlot::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = ctor
        }

        // Nineteen slots hold the seventeen property values, then the mask, then the marker.
        val args = arrayOfNulls<Any?>(19)

        // Each required value is checked in this order, so when several are missing, the first one
        // listed here is the one reported.
        args[0] = _id ?: throw Util.missingProperty("_id", "id", reader)
        args[1] = identifier ?: throw Util.missingProperty("identifier", "identifier", reader)
        args[2] = deliveryStatus ?: throw Util.missingProperty("deliveryStatus", "delivery_status", reader)
        args[3] = categoryId ?: throw Util.missingProperty("categoryId", "category_id", reader)
        args[4] = categoryName ?: throw Util.missingProperty("categoryName", "category_name", reader)
        args[5] = id ?: throw Util.missingProperty("id", "product_id", reader)
        args[6] = name ?: throw Util.missingProperty("name", "product_name", reader)
        args[7] = variantId ?: throw Util.missingProperty("variantId", "variant_id", reader)
        args[8] = variantName ?: throw Util.missingProperty("variantName", "variant_name", reader)
        args[9] = baseAmount ?: throw Util.missingProperty("baseAmount", "base_amount", reader)
        args[10] = discountAmount ?: throw Util.missingProperty("discountAmount", "discount_amount", reader)
        args[11] = finalAmount ?: throw Util.missingProperty("finalAmount", "final_amount", reader)
        args[12] = taxAmount ?: throw Util.missingProperty("taxAmount", "tax_amount", reader)

        // Optional values are passed even when null; the mask, not the value, tells the
        // constructor whether to apply its default.
        args[13] = offerings
        args[14] = dateSlot
        args[15] = qrCode
        args[16] = hasPendingRefund
        args[17] = mask
        // The marker slot is only there to match the signature and is passed as null.
        args[18] = null

        // Errors thrown inside the constructor reach the caller wrapped in
        // InvocationTargetException, as with any reflective newInstance call.
        return ctor!!.newInstance(*args)
    }

    override fun toJson(writer: JsonWriter, value: PurchaseProduct?) {

        // This adapter does not handle a null value itself; callers that need to write null must
        // use the nullSafe wrapper.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        // The key strings repeat the names in options, so output from toJson reads back through
        // fromJson. The key order here follows the property list.
        writer.name("id")
        intAdapter.toJson(writer, value._id)

        writer.name("identifier")
        stringAdapter.toJson(writer, value.identifier)

        writer.name("delivery_status")
        intAdapter.toJson(writer, value.deliveryStatus)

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

        writer.name("base_amount")
        stringAdapter.toJson(writer, value.baseAmount)

        writer.name("discount_amount")
        stringAdapter.toJson(writer, value.discountAmount)

        writer.name("final_amount")
        stringAdapter.toJson(writer, value.finalAmount)

        writer.name("tax_amount")
        stringAdapter.toJson(writer, value.taxAmount)

        // Null optional values are handed to the nullable adapters. Whether the key then appears
        // with a JSON null depends on the writer's serializeNulls setting.
        writer.name("offering_usages")
        nullableListOfOfferingAdapter.toJson(writer, value.offerings)

        writer.name("datetime_slot")
        nullableDateTimeSlotAdapter.toJson(writer, value.dateSlot)

        writer.name("qr_code")
        nullableStringAdapter.toJson(writer, value.qrCode)

        writer.name("has_pending_return_requests")
        nullableBooleanAdapter.toJson(writer, value.hasPendingRefund)

        writer.endObject()
    }
}
