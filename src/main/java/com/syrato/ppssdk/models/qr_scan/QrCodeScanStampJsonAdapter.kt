/*
 * Converts a QrCodeScanStamp to and from a JSON object with snake_case keys, passing each field to
 * an adapter that Moshi supplies for its type. fromJson accepts keys in any order into nullable
 * locals, skips unknown keys and throws on any explicit null. Once the object closes, it throws if
 * any of the seven keys never appeared. toJson refuses a null value and writes all seven keys in a
 * fixed order.
 */
package com.syrato.ppssdk.models.qr_scan

import com.syrato.ppssdk.models.order.PurchaseProduct
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class QrCodeScanStampJsonAdapter(moshi: Moshi) : JsonAdapter<QrCodeScanStamp>() {
  /**
   * selectName returns a position in this list, and the when branches in fromJson match on those
   * positions, so reordering the names means renumbering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device", "email",
      "purchased_product", "is_first_scan", "scanned_at", "first_name", "last_name")

  private val deviceModelAdapter: JsonAdapter<DeviceModel> =
      moshi.adapter(DeviceModel::class.java, emptySet(), "device")

  /**
   * This one String adapter reads and writes email, scanned_at, first_name and last_name; the
   * "email" argument only labels it.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "email")

  private val purchaseProductAdapter: JsonAdapter<PurchaseProduct> =
      moshi.adapter(PurchaseProduct::class.java, emptySet(), "purchaseProduct")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isFirstScan")

  /**
   * The capacity of 37 is the exact length of "GeneratedJsonAdapter(QrCodeScanStamp)": 21 + 15 + 1
   * characters.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("QrCodeScanStamp").append(')')
	  }

  @Throws(IOException::class)
  override fun fromJson(reader: JsonReader): QrCodeScanStamp {
    // A local stays null only while its key has not been seen, because a JSON null throws as it is
    // read; a repeated key overwrites the earlier value.
    var device: DeviceModel? = null
    var email: String? = null
    var purchaseProduct: PurchaseProduct? = null
    var isFirstScan: Boolean? = null
    var scannedAt: String? = null
    var firstName: String? = null
    var lastName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Gives -1 for a key not in options, otherwise 0 to 6 in the order of the options list.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be consumed too, or the next selectName would meet a value where a name
          // is expected.
          reader.skipValue()
        }
        0 -> {
          device = deviceModelAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("device", "device", reader)
        }
        1 -> {
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
              reader)
        }
        2 -> {
          purchaseProduct = purchaseProductAdapter.fromJson(reader) ?: throw
          Util.unexpectedNull("purchaseProduct", "purchased_product", reader)
        }
        3 -> {
          isFirstScan = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFirstScan",
              "is_first_scan", reader)
        }
        4 -> {
          scannedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scannedAt",
              "scanned_at", reader)
        }
        5 -> {
          firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName",
              "first_name", reader)
        }
        6 -> {
          lastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName",
              "last_name", reader)
        }
      }
    }
    reader.endObject()
    // Runs after endObject, so a missing key is reported only once the whole object has been read;
    // for example, input without last_name throws naming lastName and last_name.
    return QrCodeScanStamp(
        device = device ?: throw Util.missingProperty("device", "device", reader),
        email = email ?: throw Util.missingProperty("email", "email", reader),
        purchaseProduct = purchaseProduct ?: throw Util.missingProperty("purchaseProduct",
            "purchased_product", reader),
        isFirstScan = isFirstScan ?: throw Util.missingProperty("isFirstScan", "is_first_scan",
            reader),
        scannedAt = scannedAt ?: throw Util.missingProperty("scannedAt", "scanned_at", reader),
        firstName = firstName ?: throw Util.missingProperty("firstName", "first_name", reader),
        lastName = lastName ?: throw Util.missingProperty("lastName", "last_name", reader)
        )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value: QrCodeScanStamp?) {
    // A nullable value is handled by wrapping this adapter with nullSafe(), which deals with null
    // before this method is reached.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device")
    deviceModelAdapter.toJson(writer, value.device)
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.name("purchased_product")
    purchaseProductAdapter.toJson(writer, value.purchaseProduct)
    writer.name("is_first_scan")
    booleanAdapter.toJson(writer, value.isFirstScan)
    writer.name("scanned_at")
    stringAdapter.toJson(writer, value.scannedAt)
    writer.name("first_name")
    stringAdapter.toJson(writer, value.firstName)
    writer.name("last_name")
    stringAdapter.toJson(writer, value.lastName)
    writer.endObject()
  }
}
