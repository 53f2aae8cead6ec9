/*
 * Converts Product to and from JSON for Moshi. fromJson reads the object once, matching each key
 * to its position in options and keeping values in locals. It then builds the Product through a
 * cached reflective constructor that also takes a bitmask of which defaulted fields were present,
 * and sets favored afterwards. toJson writes every field under its JSON key in a fixed order. Both
 * directions use the same delegate adapters, built once in the constructor.
 */
package com.syrato.ppssdk.models.products

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
class ProductJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Product>() {
  /**
   * Each name's position here is the index selectName returns, so the when branches in fromJson
   * depend on this order. Inserting a name would shift every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "place",
      "event", "available_quantity", "max_price_netto", "min_price_netto", "tax_percentage",
      "variants", "image", "description", "quantity", "are_required_time_slots", "is_favorite",
      "favored")

  /**
   * Shared by id and name, so a JSON null for either one throws instead of being accepted.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableProductPlaceAdapter: JsonAdapter<ProductPlace?> =
      moshi.adapter(ProductPlace::class.java, emptySet(), "place")

  private val nullableProductEventAdapter: JsonAdapter<ProductEvent?> =
      moshi.adapter(ProductEvent::class.java, emptySet(), "event")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "availableQuantity")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "maxPrice")

  private val nullableListOfProductVariantAdapter: JsonAdapter<List<ProductVariant>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ProductVariant::class.java),
      emptySet(), "variants")

  /**
   * Uses a primitive type, so quantity can never be null and a JSON null for it throws.
   */
  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "quantity")

  /**
   * Shared by are_required_time_slots and favored, so both reject JSON null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "requiredTimeSlots")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isFavored")

  /**
   * Filled on first use and reused afterwards. It is volatile so other threads see the stored
   * value, and a race between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Product>? = null

  override fun toString(): String = StringBuilder(29).apply {
      append("GeneratedJsonAdapter(").append("Product").append(')')
  }.toString()

  override fun fromJson(reader: JsonReader): Product {
    var id: String? = null
    var name: String? = null
    var place: ProductPlace? = null
    var event: ProductEvent? = null
    var availableQuantity: Int? = null
    var maxPrice: String? = null
    var minPrice: String? = null
    var taxPercentage: String? = null
    var variants: List<ProductVariant>? = null
    var image: String? = null
    var description: String? = null
    // These are non-null placeholders for primitive parameters. If the key is absent, its mask bit
    // stays set and the constructor is told to use the default instead.
    var quantity: Int? = 0
    var requiredTimeSlots: Boolean? = false
    var isFavored: Boolean? = null
    var favored: Boolean? = null
    // Cleared bits tell the defaults constructor which arguments were read from JSON
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A result of -1 means the name is not in options, so the key and its value are skipped. A
      // repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null throws here, while a missing key is caught later by
          // missingProperty.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          place = nullableProductPlaceAdapter.fromJson(reader)
        }
        3 -> {
          event = nullableProductEventAdapter.fromJson(reader)
        }
        4 -> {
          availableQuantity = nullableIntAdapter.fromJson(reader)
        }
        5 -> {
          maxPrice = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          minPrice = nullableStringAdapter.fromJson(reader)
        }
        7 -> {
          taxPercentage = nullableStringAdapter.fromJson(reader)
        }
        8 -> {
          variants = nullableListOfProductVariantAdapter.fromJson(reader)
        }
        9 -> {
          image = nullableStringAdapter.fromJson(reader)
          // For example, reading image and then quantity leaves mask0 as -1 with bits 9 and 11
          // cleared, which is -2561.
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          quantity = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quantity", "quantity", reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          requiredTimeSlots = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requiredTimeSlots", "are_required_time_slots", reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        13 -> {
          isFavored = nullableBooleanAdapter.fromJson(reader)
        }
        14 -> {
          // favored is not a constructor argument, so it is only held in a local until the object
          // exists.
          favored = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favored", "favored", reader)
        }
        else -> Unit
      }
    }
    reader.endObject()
    val result: Product = run {
        // The signature is fourteen field values, then the int mask, then the marker type.
        // getDeclaredConstructor throws NoSuchMethodException if Product's constructor no longer
        // matches.
        val localConstructor: Constructor<Product> =
            constructorRef ?: Product::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, ProductPlace::class.java, ProductEvent::class.java,
                Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
                List::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { constructorRef = it }
        // A missing id or name throws here. The trailing null fills the marker parameter.
        localConstructor.newInstance(id ?: throw Util.missingProperty("id", "id", reader),
            name ?: throw Util.missingProperty("name", "name", reader), place,
            event, availableQuantity, maxPrice, minPrice, taxPercentage, variants, image,
            description, quantity, requiredTimeSlots, isFavored, mask0, null)
    }
    // Overwrites favored only when the key was present; otherwise the value set during
    // construction stays.
    result.favored = favored ?: result.favored
    return result
  }

  override fun toJson(writer: JsonWriter, value: Product?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Nullable fields go through the nullable adapters, so a null value is written or dropped
    // according to the writer's serializeNulls setting.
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
    writer.name("variants")
    nullableListOfProductVariantAdapter.toJson(writer, value.variants)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value.image)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.name("quantity")
    intAdapter.toJson(writer, value.quantity)
    writer.name("are_required_time_slots")
    booleanAdapter.toJson(writer, value.requiredTimeSlots)
    writer.name("is_favorite")
    nullableBooleanAdapter.toJson(writer, value.isFavored)
    writer.name("favored")
    // Writing favored here lets a write followed by a read keep its value.
    booleanAdapter.toJson(writer, value.favored)
    writer.endObject()
  }
}
