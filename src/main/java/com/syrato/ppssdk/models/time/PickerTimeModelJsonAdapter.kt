/*
 * Converts PickerTimeModel to and from a JSON object with Moshi. Property names are matched
 * through a prebuilt options table, and each value is handed to a string, nullable string or
 * nullable integer adapter fetched from Moshi at construction. Reading gathers the fields into
 * locals and builds the model only once the object closes. Writing emits all four names in a fixed
 * order.
 */
package com.syrato.ppssdk.models.time

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PickerTimeModelJsonAdapter(moshi: Moshi) : JsonAdapter<PickerTimeModel>() {
    /**
     * The position of each name here is the index that selectName returns, so the when branches in
     * fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "",
        "time",
        "price",
        "slot",
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "price")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "slot")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("PickerTimeModel").append(')')
    }

    /**
     * Names not in the options are skipped along with their values, and a name that repeats keeps
     * its last value.
     */
    override fun fromJson(reader: JsonReader): PickerTimeModel {
        var id: String? = null
        var time: String? = null
        var price: String? = null
        var slot: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit null for a required field throws at once, while a required field
                // that never appears throws missingProperty after the object closes.
                0 -> id =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "",
                        "",
                        reader
                    )

                1 -> time =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "time",
                        "time",
                        reader
                    )

                // Price and slot accept either null or absence, and both leave the model value
                // null.
                2 -> price = nullableStringAdapter.fromJson(reader)
                3 -> slot = nullableIntAdapter.fromJson(reader)

            }
        }
        reader.endObject()
        return PickerTimeModel(
            id = id ?: throw Util.missingProperty("", "", reader),
            time = time ?: throw Util.missingProperty("time", "time", reader),
            price = price,
            slot = slot
        )
    }

    override fun toJson(writer: JsonWriter, value_: PickerTimeModel?) {
        // Null top-level values are rejected rather than written; wrapping this adapter with
        // nullSafe is how null is allowed.
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("")
        stringAdapter.toJson(writer, value_.id)
        writer.name("time")
        stringAdapter.toJson(writer, value_.time)
        writer.name("price")
        nullableStringAdapter.toJson(writer, value_.price)
        writer.name("slot")
        nullableIntAdapter.toJson(writer, value_.slot)
        writer.endObject()
    }


}
