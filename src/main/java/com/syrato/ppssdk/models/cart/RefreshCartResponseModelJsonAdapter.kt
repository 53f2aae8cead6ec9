/*
 * Converts RefreshCartResponseModel to and from a JSON object. fromJson walks the keys, matches
 * each against the options list by index, skips unknown keys, and builds the model only once both
 * keys have appeared with non-null values; toJson writes both keys in fixed order.
 */
package com.syrato.ppssdk.models.cart

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RefreshCartResponseModelJsonAdapter(moshi: Moshi) : JsonAdapter<RefreshCartResponseModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
    "updated_at", "expiration_date")
  /**
   * One String adapter serves both fields; the last argument only names the property in error
   * messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "updatedAt")

  override fun toString(): String = buildString(46) {
    append("GeneratedJsonAdapter(").append("RefreshCartResponseModel").append(')')
  }

  override fun fromJson(reader: JsonReader): RefreshCartResponseModel {
    var updatedAt: String? = null
    var expirationDate: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index into options: 0 is updated_at, 1 is expiration_date, -1 is
      // any other key.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here at once, while an absent key fails later when the
          // model is built.
          updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt",
              "updated_at", reader)
        }
        1 -> {
          expirationDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expirationDate",
              "expiration_date", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A repeated key overwrites the earlier value, so two updated_at entries keep the second.
    return RefreshCartResponseModel(
        updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updated_at", reader),
        expirationDate = expirationDate ?: throw Util.missingProperty("expirationDate",
            "expiration_date", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: RefreshCartResponseModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("updated_at")
    stringAdapter.toJson(writer, value.updatedAt)
    writer.name("expiration_date")
    stringAdapter.toJson(writer, value.expirationDate)
    writer.endObject()
  }
}
