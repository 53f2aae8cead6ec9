/*
 * Helpers for a Moshi JsonReader. readObject and readArray run a body once per element until the
 * open object or array is used up. readStringValue and readIntValue follow a key path down through
 * nested objects, skip every member that does not match, and fall back to an empty string or 0.
 */
package com.syrato.ppssdk.extensions

import com.squareup.moshi.JsonReader

fun JsonReader.skipNameAndValue() {
    skipName()
    skipValue()
}

/**
 * Each call of body must consume exactly one member, for example with skipNameAndValue, or hasNext
 * stays true forever.
 */
fun JsonReader.readObject(body: () -> Unit) {
    beginObject()
    while (hasNext()) {
        body()
    }
    endObject()
}

fun JsonReader.readArray(body: () -> Unit) {
    beginArray()
    while (hasNext()) {
        body()
    }
    endArray()
}

fun JsonReader.readStringValue(key: List<String>): String {
    var value = ""
    // The reader must already sit on the value named by key[0], which the current call does not
    // match. Each deeper call consumes one key.
    when (key.size) {
        0 -> return value
        1 -> try {
            if (peek() != JsonReader.Token.NULL) {
                value = nextString()
            }
        } catch (ex: Exception) {
            // unreadable value, keep the empty default
        }
        else -> {
            // Example: for ["data","user","name"], this call enters the "data" object and selects
            // "user". The recursive call then enters "user" and selects "name", and the last call
            // reads the string.
            val remainingKeys = key.subList(1, key.size)
            beginObject()
            while (hasNext()) {
                val result = selectName(JsonReader.Options.of(remainingKeys[0]))
                // If a name repeats, the last match wins. Objects with no match return the
                // default.
                if (result == 0) {
                    value = readStringValue(remainingKeys)
                } else {
                    skipNameAndValue()
                }
            }
            endObject()
        }
    }
    return value
}

fun JsonReader.readIntValue(key: List<String>): Int {
    var value = 0
    when (key.size) {
        0 -> return value
        1 -> try {
            value = nextInt()
        } catch (ex: Exception) {
            // The name is already consumed: skip only the unreadable value, keep the 0 default.
            skipValue()
        }
        else -> {
            val remainingKeys = key.subList(1, key.size)
            beginObject()
            while (hasNext()) {
                val result = selectName(JsonReader.Options.of(remainingKeys[0]))
                if (result == 0) {
                    value = readIntValue(remainingKeys)
                } else {
                    skipNameAndValue()
                }
            }
            endObject()
        }
    }
    return value
}
