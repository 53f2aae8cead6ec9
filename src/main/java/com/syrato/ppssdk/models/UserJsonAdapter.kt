/*
 * Converts User to and from JSON with Moshi. fromJson walks the object once, matches keys against
 * a fixed name table, skips unknown keys and keeps each value in a nullable local. Only after
 * endObject does it build User, failing if username was absent. toJson writes all four keys in a
 * fixed order and emits null for absent optional fields.
 */
package com.syrato.ppssdk.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserJsonAdapter(
    moshi: Moshi
) : JsonAdapter<User>() {

    /**
     * Order must match the when branches in fromJson: 0 is username, 1 is first_name, 2 is
     * last_name and 3 is email.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("username", "first_name", "last_name", "email")

    /**
     * Non-null adapter used only for username; the other three fields share nullableStringAdapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "username")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "firstName")

    override fun toString(): String {
        return StringBuilder(26)
            .append("GeneratedJsonAdapter(")
            .append("User")
            .append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): User {
        var username: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var email: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for username throws here rather than being stored, so
                // {"username": null} fails immediately.
                0 -> username = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "username",
                        "username", reader
                    )
                1 -> firstName = nullableStringAdapter.fromJson(reader)
                2 -> lastName = nullableStringAdapter.fromJson(reader)
                3 -> email = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // If the username key never appeared, the local is still null and missingProperty is
        // thrown. For example, {"email":"x"} fails here even though email was read.
        return User(
            username = username ?: throw Util.missingProperty("username", "username", reader),
            firstName = firstName,
            lastName = lastName,
            email = email
        )
    }

    override fun toJson(writer: JsonWriter, value: User?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value.username)
        writer.name("first_name")
        nullableStringAdapter.toJson(writer, value.firstName)
        writer.name("last_name")
        nullableStringAdapter.toJson(writer, value.lastName)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)
        writer.endObject()
    }
}
