/*
 * Converts WebConfig to and from JSON with Moshi, reading the keys headers,
 * third_party_url_mapping and pps_url_mapping and writing all three back. fromJson records which
 * keys appeared in a bit mask and passes it to WebConfig's default-argument constructor, which it
 * looks up by reflection once and then caches, so any absent key gets the class's empty-map
 * default.
 */
package com.syrato.ppssdk.models.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WebConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WebConfig>() {
  /**
   * The order here matters, because selectName returns these indexes: 0 is headers, 1 is
   * third_party_url_mapping and 2 is pps_url_mapping, and the when branches in fromJson depend on
   * that.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("headers",
      "third_party_url_mapping", "pps_url_mapping")

  private val mapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "headers")

  private val mapOfStringNullableStringAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
      emptySet(), "linksThirdParty")

  /**
   * Volatile makes a constructor found on one thread visible to the others; if two threads look it
   * up at the same time, each stores an equivalent reference.
   */
  @Volatile
  private var constructorRef: Constructor<WebConfig>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("WebConfig").append(')') }

  override fun fromJson(reader: JsonReader): WebConfig {
    var headers: Map<String, Any>? = null
    // Starts with every bit set, which means use the default for each parameter, and each key read
    // clears its own bit. For example, a body with only pps_url_mapping clears bit 2 and leaves
    // 0xfffffffb, so headers and linksThirdParty take their defaults.
    var mask = -1
    var linksThirdParty: Map<String, String>? = null
    var linksPPS: Map<String, String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null throws here instead of falling back to the default.
          headers = mapOfStringNullableAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("headers",
              "headers", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          linksThirdParty = mapOfStringNullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("linksThirdParty",
              "third_party_url_mapping", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          linksPPS = mapOfStringNullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("linksPPS",
              "pps_url_mapping", reader)
          mask = mask and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<WebConfig>? = constructorRef
    return if (localConstructor == null) {
      // Kotlin's default-argument constructor takes the three maps, the mask and a marker
      // parameter; any null map whose bit is still set is replaced by its default.
      val constructor = WebConfig::class.java.getDeclaredConstructor(
          Map::class.java,
          Map::class.java,
          Map::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructor
      constructor.newInstance(headers, linksThirdParty, linksPPS, mask,
          null)
    } else {
      localConstructor.newInstance(headers, linksThirdParty, linksPPS, mask,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value: WebConfig?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three keys are written every time, so rereading the output yields a fully populated
    // object even when the original input lacked some keys.
    writer.beginObject()
    writer.name("headers")
    mapOfStringNullableAnyAdapter.toJson(writer, value.headers)
    writer.name("third_party_url_mapping")
    mapOfStringNullableStringAdapter.toJson(writer, value.linksThirdParty)
    writer.name("pps_url_mapping")
    mapOfStringNullableStringAdapter.toJson(writer, value.linksPPS)
    writer.endObject()
  }
}
