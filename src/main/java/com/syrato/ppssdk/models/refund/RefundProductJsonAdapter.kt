/*
 * Converts RefundProduct to and from a JSON object with Moshi. fromJson reads keys in any order
 * into nullable locals, skips unknown keys, and throws on an explicit null or on any of the seven
 * keys still missing at the end; toJson writes all seven keys. Both directions use the same
 * snake_case names and share the String and Int adapters built once from the given Moshi instance.
 */
package com.syrato.ppssdk.models.refund

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RefundProductJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RefundProduct>() {
  /**
   * The position of each name here is the index selectName returns in fromJson, so reordering this
   * list means renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "identifier",
      "selected_product", "base_amount", "discount_amount", "final_amount", "tax_amount")

  /**
   * This one String adapter serves all six string fields, not just id.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "selectedProduct")

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("RefundProduct").append(')')
  }

  public override fun fromJson(reader: JsonReader): RefundProduct {
      // Locals start null so the final constructor call can tell a key that never appeared from
      // one that was read.
      var id: String? = null
      var identifier: String? = null
      var selectedProduct: Int? = null
      var baseAmount: String? = null
      var discountAmount: String? = null
      var finalAmount: String? = null
      var taxAmount: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
          // selectName gives the index of a known key, or -1 for any other; for
          // {"id":"a","extra":1}, "id" gives 0 and "extra" gives -1.
          when (reader.selectName(this.options)) {
              // A JSON null for a present key throws here instead of being treated as absent.
              0 -> id = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                  reader)
              1 -> identifier = this.stringAdapter.fromJson(reader) ?:
                  throw Util.unexpectedNull("identifier",
                  "identifier", reader)
              2 -> selectedProduct = this.intAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("selectedProduct", "selected_product", reader)
              3 -> baseAmount = this.stringAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("baseAmount", "base_amount",
                  reader)
              4 -> discountAmount = this.stringAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("discountAmount", "discount_amount", reader)
              5 -> finalAmount = this.stringAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("finalAmount", "final_amount",
                  reader)
              // The JSON key "tax_amount" fills taxAmount, and toJson writes it back under the
              // same key.
              6 -> taxAmount = this.stringAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("taxAmount", "tax_amount", reader)
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      // A key never seen throws missingProperty, naming both the Kotlin and the JSON name; a
      // duplicated key keeps the last value read.
      return RefundProduct(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          identifier = identifier ?: throw Util.missingProperty("identifier", "identifier", reader),
          selectedProduct = selectedProduct ?: throw Util.missingProperty("selectedProduct",
              "selected_product", reader),
          baseAmount = baseAmount ?: throw Util.missingProperty("baseAmount", "base_amount",
              reader),
          discountAmount = discountAmount ?: throw Util.missingProperty("discountAmount",
              "discount_amount", reader),
          finalAmount = finalAmount ?: throw Util.missingProperty("finalAmount", "final_amount",
              reader),
          taxAmount = taxAmount ?: throw Util.missingProperty("taxAmount", "tax_amount",
              reader)
      )
  }

  public override fun toJson(writer: JsonWriter, value: RefundProduct?) {
      if (value == null) {
          // Null is rejected here rather than written as JSON null.
          throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
      }
      // Keys are written in the same order as the options list, whatever order they were read in.
      writer.beginObject()
      writer.name("id")
      this.stringAdapter.toJson(writer, value.id)
      writer.name("identifier")
      this.stringAdapter.toJson(writer, value.identifier)
      writer.name("selected_product")
      this.intAdapter.toJson(writer, value.selectedProduct)
      writer.name("base_amount")
      this.stringAdapter.toJson(writer, value.baseAmount)
      writer.name("discount_amount")
      this.stringAdapter.toJson(writer, value.discountAmount)
      writer.name("final_amount")
      this.stringAdapter.toJson(writer, value.finalAmount)
      writer.name("tax_amount")
      this.stringAdapter.toJson(writer, value.taxAmount)
      writer.endObject()
  }
}
