/*
 * Converts Theme to and from JSON with Moshi, sending both colour keys through the Int adapter
 * that Moshi picks for the HexColor qualifier. On read both keys are required: a null value or a
 * missing key throws instead of building a Theme.
 */
package com.syrato.ppssdk.models.config

import com.syrato.ppssdk.models.HexColor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ThemeJsonAdapter(moshi: Moshi) : JsonAdapter<Theme>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("main_color", "secondary_color")
    /**
     * The annotation sits on this field so that getFieldJsonQualifierAnnotations can read it back
     * by reflection. The name string passed there must match this property's name for the lookup
     * to work.
     */
    @field:HexColor
    private val intAtHexColorAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(
        Int::class.javaPrimitiveType,
        Types.getFieldJsonQualifierAnnotations(
            this.javaClass,
            "intAtHexColorAdapter"
        ),
        "mainColor"
    )

    public override fun toString(): String {
        // Capacity 27 is the exact length: 21 for "GeneratedJsonAdapter(", 5 for "Theme" and 1 for
        // ")".
        return buildString(27) {
            append("GeneratedJsonAdapter(").append("Theme").append(')')
        }
    }

    public override fun fromJson(reader: JsonReader): Theme {
        var mainColor: Int? = null
        var secondaryColor: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A JSON null for a colour throws unexpectedNull at once. An absent key is caught
                // after the loop by missingProperty.
                0 -> mainColor = intAtHexColorAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("mainColor", "main_color", reader)

                1 -> secondaryColor = intAtHexColorAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("secondaryColor", "secondary_color", reader)

                -1 -> {
                    // Unmatched keys are dropped by skipping both their name and their value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Theme(
            mainColor = mainColor ?: throw Util.missingProperty("mainColor", "main_color", reader),
            secondaryColor = secondaryColor ?: throw Util.missingProperty(
                "secondaryColor",
                "secondary_color",
                reader
            )
        )
    }

    public override fun toJson(writer: JsonWriter, value: Theme?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("main_color")
        intAtHexColorAdapter.toJson(writer, value.mainColor)
        writer.name("secondary_color")
        intAtHexColorAdapter.toJson(writer, value.secondaryColor)
        writer.endObject()
    }
}
