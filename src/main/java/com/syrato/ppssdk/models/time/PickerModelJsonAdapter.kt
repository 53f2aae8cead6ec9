/*
 * Reads and writes PickerModel as a JSON object with the keys id, date and times, using Moshi
 * adapters fetched once when the adapter is built. fromJson matches each name against a prebuilt
 * options table and builds the model only after endObject. id and date must be present and
 * non-null strings, while times may be absent or null. toJson always writes the three names in a
 * fixed order.
 */
package com.syrato.ppssdk.models.time

import com.syrato.ppssdk.views.picker.PickerListItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class PickerModelJsonAdapter(moshi: Moshi) : JsonAdapter<PickerModel>() {
  /**
   * The option indexes 0, 1 and 2 are the branches in fromJson, so this order must match them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "date", "times")

  /**
   * One string adapter serves both id and date; the trailing name is passed to Moshi for its
   * messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableArrayOfPickerListItemAdapter: JsonAdapter<Array<PickerListItem>?> =
      moshi.adapter(Types.arrayOf(PickerListItem::class.java), emptySet(), "times")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("PickerModel").append(')') }

  override fun fromJson(reader: JsonReader): PickerModel {
    var id: String? = null
    var date: String? = null
    var times: Array<PickerListItem>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for id or date fails right here; a missing key fails later, when
        // the constructor arguments are resolved.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date",
            reader)
        // times accepts null and may be left unset, so it stays null when absent.
        2 -> times = nullableArrayOfPickerListItemAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed name first and then value, so the reader stays aligned for
          // the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key repeats, the last value read wins, since each branch just overwrites its local.
    return PickerModel(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        date = date ?: throw Util.missingProperty("date", "date", reader),
        times = times
    )
  }

  override fun toJson(writer: JsonWriter, value: PickerModel?) {
    if (value == null) {
      // A null model is rejected; callers must wrap this adapter with nullSafe to write null.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("date")
    stringAdapter.toJson(writer, value.date)
    writer.name("times")
    nullableArrayOfPickerListItemAdapter.toJson(writer, value.times)
    writer.endObject()
  }
}
