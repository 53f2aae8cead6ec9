/*
 * Converts ComboProduct objects to and from JSON objects for Moshi. fromJson walks the object's
 * keys once, matching each against the options table and reading it with the adapter for that
 * field's type, while a bit mask records which defaulted fields were seen. It then builds the
 * object through a cached reflective constructor that fills in Kotlin defaults for unseen fields,
 * and sets favored afterwards. toJson writes every field back under the same fourteen JSON names.
 */
package com.syrato.ppssdk.models.combo

import com.syrato.ppssdk.models.products.ProductEvent
import com.syrato.ppssdk.models.products.ProductPlace
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ComboProductJsonAdapter(moshi: Moshi) : JsonAdapter<ComboProduct>() {
  /**
   * Key order here fixes the index selectName returns, so the when branches in fromJson must stay
   * in step with it; JSON names differ from property names, e.g. max_price_netto feeds maxPrice.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "place", "event",
      "available_quantity", "max_price_netto", "min_price_netto", "tax_percentage",
      "products_variants", "image", "description", "quantity", "is_favorite", "favored")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableProductPlaceAdapter: JsonAdapter<ProductPlace?> =
      moshi.adapter(ProductPlace::class.java, emptySet(), "place")

  private val nullableProductEventAdapter: JsonAdapter<ProductEvent?> =
      moshi.adapter(ProductEvent::class.java, emptySet(), "event")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "availableQuantity")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "maxPrice")

  private val nullableListOfComboVariantsAdapter: JsonAdapter<List<ComboVariants>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ComboVariants::class.java),
      emptySet(), "variants")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "quantity")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isFavored")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "favored")

  /**
   * The reflective lookup of the default-argument constructor is done on first read and reused;
   * concurrent first reads may each look it up and store it.
   */
  @Volatile
  private var constructorRef: Constructor<ComboProduct>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ComboProduct").append(')')
  }

  override fun fromJson(reader: JsonReader): ComboProduct {
    // Each bit stands for a constructor parameter by position, and a set bit makes the constructor
    // use that parameter's default. Only bits 9, 10 and 11 (image, description, quantity) are ever
    // cleared, e.g. reading image and quantity leaves 0xFFFFF5FF.
    var mask0 = -1
    reader.beginObject()
    var id: String? = null
    var name: String? = null
    var place: ProductPlace? = null
    var event: ProductEvent? = null
    var availableQuantity: Int? = null
    var maxPrice: String? = null
    var minPrice: String? = null
    var taxPercentage: String? = null
    var variants: List<ComboVariants>? = null
    var image: String? = null
    var description: String? = null
    // This 0 reaches the constructor alongside a set bit 11 only when the key is absent, so the
    // declared default wins.
    var quantity: Int = 0
    var isFavored: Boolean? = null
    var favored: Boolean? = null
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // An explicit null for id, name, quantity or favored fails here; a missing key is caught
        // only after the loop. A repeated key overwrites the earlier value.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> place = nullableProductPlaceAdapter.fromJson(reader)
        3 -> event = nullableProductEventAdapter.fromJson(reader)
        4 -> availableQuantity = nullableIntAdapter.fromJson(reader)
        5 -> maxPrice = nullableStringAdapter.fromJson(reader)
        6 -> minPrice = nullableStringAdapter.fromJson(reader)
        7 -> taxPercentage = nullableStringAdapter.fromJson(reader)
        8 -> variants = nullableListOfComboVariantsAdapter.fromJson(reader)
        9 -> {
          image = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFDFF.toInt()
        }
        10 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFBFF.toInt()
        }
        11 -> {
          quantity = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quantity",
              "quantity", reader)
          mask0 = mask0 and 0xFFFFF7FF.toInt()
        }
        // The JSON key is_favorite fills isFavored, which is separate from the favored key read in
        // branch 13.
        12 -> isFavored = nullableBooleanAdapter.fromJson(reader)
        13 -> favored = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favored",
            "favored", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Parameter types must match the declaration exactly: nullable Int and Boolean as boxed types,
    // quantity as primitive int, then the mask int and the marker type.
    var localConstructor: Constructor<ComboProduct>? = this.constructorRef
    if (localConstructor == null) {
      localConstructor = ComboProduct::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, ProductPlace::class.java, ProductEvent::class.java,
          Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
          List::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructor
    }
    // id and name have no defaults, so their absence throws a missing-property error naming the
    // reader's path.
    val result = localConstructor!!.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        name ?: throw Util.missingProperty("name", "name", reader),
        place,
        event,
        availableQuantity,
        maxPrice,
        minPrice,
        taxPercentage,
        variants,
        image,
        description,
        quantity,
        isFavored,
        mask0, null)
    // favored is not a constructor parameter; when its key was absent, the value the constructor
    // set is kept rather than overwritten.
    result.favored = favored ?: result.favored
    return result
  }

  override fun toJson(writer: JsonWriter, value: ComboProduct?) {
    if (value == null) {
      // Null is rejected outright; the adapter must be wrapped with nullSafe to emit JSON null for
      // a whole ComboProduct.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("place")
    nullableProductPlaceAdapter.toJson(writer, value.place)
    writer.name("event")
    nullableProductEventAdapter.toJson(writer, value.event)
    writer.name("available_quantity")
    nullableIntAdapter.toJson(writer, value.availableQuantity)
    writer.name("max_price_netto")
    nullableStringAdapter.toJson(writer, value.maxPrice)
    writer.name("min_price_netto")
    nullableStringAdapter.toJson(writer, value.minPrice)
    writer.name("tax_percentage")
    nullableStringAdapter.toJson(writer, value.taxPercentage)
    writer.name("products_variants")
    nullableListOfComboVariantsAdapter.toJson(writer, value.variants)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value.image)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.name("quantity")
    intAdapter.toJson(writer, value.quantity)
    // Written under is_favorite so that fromJson reads it back into isFavored.
    writer.name("is_favorite")
    nullableBooleanAdapter.toJson(writer, value.isFavored)
    writer.name("favored")
    booleanAdapter.toJson(writer, value.favored)
    writer.endObject()
  }
}
