/*
 * Converts OrderSummaryModel to and from JSON for Moshi, using the same key names as the model's
 * @Json annotations. The options table fixes an index for each key, and the when branches in
 * fromJson rely on that index order to route each value to a local. toJson writes the keys in the
 * same sequence. All ten properties are required and non-null in both directions. fromJson reports
 * a null value as soon as it is read, but reports an absent key only after the whole object has
 * been consumed.
 */
package com.syrato.ppssdk.models.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OrderSummaryModelJsonAdapter(moshi: Moshi) : JsonAdapter<OrderSummaryModel>() {
    /**
     * selectName returns these positions, so id is 0 and cart is 9. Inserting or reordering a name
     * shifts the meaning of every when branch below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "created_at", "updated_at", "base_amount", "discount_amount", "tax_amount",
        "final_amount", "identifier", "payment_status", "cart"
    )

    /**
     * One String adapter is shared by all eight string properties, and the Int adapter below is
     * shared by both int properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java, emptySet(),
        "id"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
        Int::class.java, emptySet(),
        "paymentStatus"
    )

    /**
     * Refuses a null model outright instead of writing a JSON null. Callers that want nulls must
     * wrap the adapter with nullSafe(), as the message says.
     */
    override fun toJson(writer: JsonWriter, value: OrderSummaryModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("created_at")
        this.stringAdapter.toJson(writer, value.createdAt)
        writer.name("updated_at")
        this.stringAdapter.toJson(writer, value.updatedAt)
        writer.name("base_amount")
        this.stringAdapter.toJson(writer, value.baseAmount)
        writer.name("discount_amount")
        this.stringAdapter.toJson(writer, value.discountAmount)
        writer.name("tax_amount")
        this.stringAdapter.toJson(writer, value.taxAmount)
        writer.name("final_amount")
        this.stringAdapter.toJson(writer, value.finalAmount)
        writer.name("identifier")
        this.stringAdapter.toJson(writer, value.identifier)
        writer.name("payment_status")
        this.intAdapter.toJson(writer, value.paymentStatus)
        writer.name("cart")
        this.intAdapter.toJson(writer, value.selectedProductsCount)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 39 is the exact length of the result: 21 characters for
        // "GeneratedJsonAdapter(", 17 for the class name and 1 for the closing parenthesis.
        return StringBuilder(39).run {
            append("GeneratedJsonAdapter(")
            append("OrderSummaryModel")
            append(')')
            toString()
        }
    }

    /**
     * Values are collected into nullable locals so that missing keys can be detected after the
     * loop. Keys may arrive in any order, and a repeated key simply overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): OrderSummaryModel {
        var id: String? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        var baseAmount: String? = null
        var discountAmount: String? = null
        var taxAmount: String? = null
        var finalAmount: String? = null
        var identifier: String? = null
        var paymentStatus: Int? = null
        var selectedProductsCount: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName((this.options))) {
                0 -> {
                    // An explicit JSON null for a known key fails right here, naming both the
                    // Kotlin property and the JSON key.
                    id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    createdAt = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("createdAt", "created_at", reader)
                }
                2 -> {
                    updatedAt = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("updatedAt", "updated_at", reader)
                }
                3 -> {
                    baseAmount = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("baseAmount", "base_amount", reader)
                }
                4 -> {
                    discountAmount = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("discountAmount", "discount_amount", reader)
                }
                5 -> {
                    taxAmount = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("taxAmount", "tax_amount", reader)
                }
                6 -> {
                    finalAmount = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("finalAmount", "final_amount", reader)
                }
                7 -> {
                    identifier = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("identifier", "identifier", reader)
                }
                8 -> {
                    paymentStatus = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("paymentStatus", "payment_status", reader)
                }
                9 -> {
                    selectedProductsCount = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("selectedProductsCount", "cart", reader)
                }
                -1 -> {
                    // selectName returns -1 for a key not listed in options, such as "note". The
                    // name and its whole value, even a nested object, are skipped, so extra fields
                    // do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // These checks run only after the closing brace. Any key never seen leaves its local null
        // and throws missingProperty. The checks go in declaration order, so the first absent
        // field in that order is the one reported.
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }
        if (createdAt == null) {
            throw Util.missingProperty("createdAt", "created_at", reader)
        }
        if (updatedAt == null) {
            throw Util.missingProperty("updatedAt", "updated_at", reader)
        }
        if (baseAmount == null) {
            throw Util.missingProperty("baseAmount", "base_amount", reader)
        }
        if (discountAmount == null) {
            throw Util.missingProperty("discountAmount", "discount_amount", reader)
        }
        if (taxAmount == null) {
            throw Util.missingProperty("taxAmount", "tax_amount", reader)
        }
        if (finalAmount == null) {
            throw Util.missingProperty("finalAmount", "final_amount", reader)
        }
        if (identifier == null) {
            throw Util.missingProperty("identifier", "identifier", reader)
        }
        if (paymentStatus == null) {
            throw Util.missingProperty("paymentStatus", "payment_status", reader)
        }
        if (selectedProductsCount == null) {
            throw Util.missingProperty("selectedProductsCount", "cart", reader)
        }
        // The checks above smart-cast every local to non-null, so nothing falls back to a default.
        // For example, "cart": 3 in the payload yields selectedProductsCount = 3.
        return OrderSummaryModel(
            id = id,
            createdAt = createdAt,
            updatedAt = updatedAt,
            baseAmount = baseAmount,
            discountAmount = discountAmount,
            taxAmount = taxAmount,
            finalAmount = finalAmount,
            identifier = identifier,
            paymentStatus = paymentStatus,
            selectedProductsCount = selectedProductsCount
        )
    }
}
