/*
 * Converts PickerModelList to and from a JSON object with a single result key and skips any other
 * keys. PickerModelList has only a no-argument constructor, so fromJson keeps result in locals and
 * assigns it to a new instance after the object ends. Each array element goes through the
 * PickerModel adapter.
 */
package com.syrato.ppssdk.models.time

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class PickerModelListJsonAdapter(moshi: Moshi) : JsonAdapter<PickerModelList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("result")

  private val nullableArrayOfPickerModelAdapter: JsonAdapter<Array<PickerModel>?> =
      moshi.adapter(Types.arrayOf(PickerModel::class.java), emptySet(), "result")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PickerModelList").append(')') }

  override fun fromJson(reader: JsonReader): PickerModelList {
    // resultSet tells an absent key apart from an explicit null, so a missing key keeps the
    // property's default instead of overwriting it.
    var resultSet = false
    var result: Array<PickerModel>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          result = nullableArrayOfPickerModelAdapter.fromJson(reader)
          resultSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PickerModelList().apply {
      // With no result key, the default stays, which is null now; with "result": null, null is
      // assigned explicitly.
      this.result = if (resultSet) result else this.result
    }
  }

  override fun toJson(writer: JsonWriter, value: PickerModelList?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    // The array adapter serializes each PickerModel element in turn, or a null result as a null
    // value.
    nullableArrayOfPickerModelAdapter.toJson(writer, value.result)
    writer.endObject()
  }
}
