/*
 * Converts DeviceModel to and from JSON objects with Moshi, mapping the JSON key external_id to
 * the externalId property. fromJson walks the object once, holding each field in a nullable local,
 * and builds the model only after endObject, so a key that is absent or null makes it throw
 * instead of returning a partial object. toJson writes the same three keys in a fixed order. Both
 * directions share one Int adapter and one String adapter, both obtained from the Moshi instance
 * at construction.
 */
package com.syrato.ppssdk.models.qr_scan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeviceModelJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceModel>() {
    /**
     * The order of these names sets the indexes that selectName returns: 0 is id, 1 is application
     * and 2 is external_id.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id","application","external_id")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "externalId")

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("DeviceModel").append(')')
    }



    override fun fromJson(reader: JsonReader): DeviceModel {


        var id:Int?=null
        var application:Int?=null
        var externalId:String?=null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key appears twice in the input, the later value overwrites the earlier one.
                // An explicit JSON null throws here rather than being stored.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> application = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("application", "application", reader)
                2 -> externalId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("externalId", "external_id", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped along with its name, so the next hasNext check
                    // lands on the following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"id":1,"application":2} has no external_id, so this throws missingProperty
        // naming both externalId and external_id.
        return DeviceModel(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            application = application ?: throw Util.missingProperty("application", "application", reader),
            externalId = externalId ?: throw Util.missingProperty("externalId", "external_id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DeviceModel?) {
        if (value == null) {
            // Callers that need to write null must wrap this adapter with nullSafe().
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("application")
        intAdapter.toJson(writer, value.application)
        writer.name("external_id")
        stringAdapter.toJson(writer, value.externalId)
        writer.endObject()
    }
}
