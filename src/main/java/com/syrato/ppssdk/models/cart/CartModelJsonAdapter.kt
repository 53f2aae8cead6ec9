/*
 * Converts a CartModel to and from a JSON object through Moshi. Delegate adapters for strings, the
 * product list, the count and the donation are fetched once from the Moshi instance at
 * construction and shared by reading and writing. fromJson matches each key against the options
 * table, keeps values in local nullable variables and builds the model only after the object
 * closes. Every key except donation must be present and non-null. toJson writes the eleven keys in
 * the same order as the options table.
 */
package com.syrato.ppssdk.models.cart

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CartModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CartModel>() {
  /**
   * selectName returns a key's position in this list, and the branches in fromJson depend on it:
   * "created_at" is index 3, so inserting a key here shifts every later branch.
   */
  private val options: Options = Options.of("identifier",
      "updated_at",
      "expiration_date",
      "created_at",
      "selected_products_variants",
      "selected_products_count",
      "base_amount",
      "tax_amount",
      "discount_amount",
      "final_amount",
      "donation")

  /**
   * Eight fields share this adapter: the identifier, the three date fields and the four amounts,
   * all kept as strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "identifier")

  private val listOfCartProductModelAdapter: JsonAdapter<List<CartProductModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CartProductModel::class.java),
      emptySet(), "selectedProducts")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "selectedProductsCount")

  /**
   * The nullable type lets a JSON null for donation come through without the unexpectedNull check
   * used for the other keys.
   */
  private val nullableDonationAdapter: JsonAdapter<Donation?> = moshi.adapter(Donation::class.java, emptySet(),
      "donation")

  /**
   * 31 is the exact length of "GeneratedJsonAdapter(CartModel)": 21 characters for the prefix, 9
   * for the name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("CartModel").append(')')
    }

  /**
   * Each local stays null until its key is read. An explicit JSON null on a required key throws
   * unexpectedNull at once, and a key that never appears throws missingProperty after the loop. If
   * a key repeats, the later value overwrites the earlier one.
   */
  override fun fromJson(reader: JsonReader): CartModel {
    var identifier: String? = null
    var updatedAt: String? = null
    var expirationDate: String? = null
    var createdAt: String? = null
    var selectedProducts: List<CartProductModel>? = null
    var selectedProductsCount: Int? = null
    var baseAmount: String? = null
    var taxAmount: String? = null
    var discountAmount: String? = null
    var finalAmount: String? = null
    var donation: Donation? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> identifier = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identifier",
            "identifier", reader)
        1 -> updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt",
            "updated_at", reader)
        2 -> expirationDate = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("expirationDate", "expiration_date", reader)
        3 -> createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
            "created_at", reader)
        4 -> selectedProducts = listOfCartProductModelAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("selectedProducts", "selected_products_variants", reader)
        5 -> selectedProductsCount = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("selectedProductsCount", "selected_products_count", reader)
        6 -> baseAmount = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("baseAmount",
            "base_amount", reader)
        7 -> taxAmount = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taxAmount",
            "tax_amount", reader)
        8 -> discountAmount = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("discountAmount", "discount_amount", reader)
        9 -> finalAmount = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("finalAmount",
            "final_amount", reader)
        // Both a missing key and an explicit null leave donation null.
        10 -> donation = nullableDonationAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including any nested object or array, so the next
          // selectName call starts at the following key.
          reader.skipValue()
        }
      }
    }
    // Closing the object before building the model leaves the reader positioned after it, ready
    // for any caller that reads further.
    reader.endObject()
    // If several required keys are missing, only the first one in this argument order is reported.
    return CartModel(
        identifier = identifier ?: throw Util.missingProperty("identifier", "identifier", reader),
        updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updated_at", reader),
        expirationDate = expirationDate ?: throw Util.missingProperty("expirationDate",
            "expiration_date", reader),
        createdAt = createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader),
        selectedProducts = selectedProducts ?: throw Util.missingProperty("selectedProducts",
            "selected_products_variants", reader),
        selectedProductsCount = selectedProductsCount ?: throw Util.missingProperty("selectedProductsCount",
            "selected_products_count", reader),
        baseAmount = baseAmount ?: throw Util.missingProperty("baseAmount", "base_amount", reader),
        taxAmount = taxAmount ?: throw Util.missingProperty("taxAmount", "tax_amount", reader),
        discountAmount = discountAmount ?: throw Util.missingProperty("discountAmount",
            "discount_amount", reader),
        finalAmount = finalAmount ?: throw Util.missingProperty("finalAmount", "final_amount", reader),
        donation = donation
    )
  }

  /**
   * A null CartModel is rejected. Callers that need to write nulls must wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: CartModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("identifier")
    stringAdapter.toJson(writer, value.identifier)
    writer.name("updated_at")
    stringAdapter.toJson(writer, value.updatedAt)
    writer.name("expiration_date")
    stringAdapter.toJson(writer, value.expirationDate)
    writer.name("created_at")
    stringAdapter.toJson(writer, value.createdAt)
    writer.name("selected_products_variants")
    listOfCartProductModelAdapter.toJson(writer, value.selectedProducts)
    writer.name("selected_products_count")
    intAdapter.toJson(writer, value.selectedProductsCount)
    writer.name("base_amount")
    stringAdapter.toJson(writer, value.baseAmount)
    writer.name("tax_amount")
    stringAdapter.toJson(writer, value.taxAmount)
    writer.name("discount_amount")
    stringAdapter.toJson(writer, value.discountAmount)
    writer.name("final_amount")
    stringAdapter.toJson(writer, value.finalAmount)
    writer.name("donation")
    // The donation value is passed to its adapter even when it is null.
    nullableDonationAdapter.toJson(writer, value.donation)
    writer.endObject()
  }
}
