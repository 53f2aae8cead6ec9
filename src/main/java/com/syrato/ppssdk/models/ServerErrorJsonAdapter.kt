/*
 * Converts ServerError to and from JSON with Moshi, using one name table for the keys message and
 * detail and one nullable string adapter for both values. fromJson reads each known key into a
 * local and then builds ServerError, so errorMessage comes from what was read. toJson always
 * writes both keys, nulls included, and rejects a null ServerError.
 */
package com.syrato.ppssdk.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ServerErrorJsonAdapter(moshi: Moshi): JsonAdapter<ServerError>() {
    /**
     * Positions in this table are the values selectName returns in fromJson (0 is message, 1 is
     * detail), so reordering the names would swap the fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message", "detail")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")
    override fun toString(): String {
        return StringBuilder(33).append("GeneratedJsonAdapter(").append("ServerError").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): ServerError {
        reader.beginObject()
        var message: String? = null
        var detail: String? = null
        while (reader.hasNext()) {
            // Any key not in options gives -1, and its name and value are skipped. Extra server
            // fields therefore do not break parsing, and a missing key leaves its field null.
            when(reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> message = nullableStringAdapter.fromJson(reader)
                1 -> detail = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return ServerError(message, detail)
    }

    override fun toJson(writer: JsonWriter, value: ServerError?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("message")
            nullableStringAdapter.toJson(writer, value.message)
            writer.name("detail")
            nullableStringAdapter.toJson(writer, value.detail)
            writer.endObject()
        }
    }
}
