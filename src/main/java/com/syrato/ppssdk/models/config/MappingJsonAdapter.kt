/*
 * Converts Mapping to and from a JSON object with Moshi. fromJson matches each key against the
 * option names and fills one of four local maps through one shared map adapter. toJson writes the
 * same four keys back in a fixed order. A property whose key is absent stays null.
 */
package com.syrato.ppssdk.models.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class MappingJsonAdapter(moshi: Moshi) : JsonAdapter<Mapping>() {
    /**
     * The option order fixes the indices that selectName returns below: 0 event, 1 event_detail, 2
     * product, 3 product_variants.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("event", "event_detail", "product", "product_variants")
    /**
     * One adapter serves all four properties because they share the same map type; "event" is only
     * the field name Moshi passes along for its messages.
     */
    private val nullableMapOfStringNullableStringAdapter: JsonAdapter<Map<String, String?>?> =
        moshi.adapter<Map<String, String?>?>(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                String::class.java
            ),
            emptySet<Annotation?>(),
            "event"
        )

    public override fun toString(): String {
        // Capacity 29 is the exact length of the text: 21 for "GeneratedJsonAdapter(", 7 for
        // "Mapping" and 1 for ")".
        return buildString(29) {
            append("GeneratedJsonAdapter(").append("Mapping").append(')')
        }
    }

    public override fun fromJson(reader: JsonReader): Mapping? {
        var event: Map<String, String?>? = null
        var eventDetail: Map<String, String?>? = null
        var product: Map<String, String?>? = null
        var productVariants: Map<String, String?>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats in the input, the later value replaces the earlier one, because
            // each match just reassigns its local.
            when (reader.selectName(this.options)) {
                0 -> event = nullableMapOfStringNullableStringAdapter.fromJson(reader)

                1 -> eventDetail = nullableMapOfStringNullableStringAdapter.fromJson(reader)

                2 -> product = nullableMapOfStringNullableStringAdapter.fromJson(reader)

                3 -> productVariants = nullableMapOfStringNullableStringAdapter.fromJson(reader)

                -1 -> {
                    // Unknown keys give -1. Both the name and the value must be skipped so that
                    // the reader lands on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Mapping(event, eventDetail, product, productVariants)
    }

    public override fun toJson(writer: JsonWriter, value: Mapping?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("event")
        nullableMapOfStringNullableStringAdapter.toJson(writer, value.event)
        writer.name("event_detail")
        nullableMapOfStringNullableStringAdapter.toJson(writer, value.eventDetail)
        writer.name("product")
        nullableMapOfStringNullableStringAdapter.toJson(writer, value.product)
        writer.name("product_variants")
        nullableMapOfStringNullableStringAdapter.toJson(writer, value.productVariants)
        writer.endObject()
    }
}
