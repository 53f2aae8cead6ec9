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
     * Order sets the selectName indexes: 0 username, 1 first_name, 2 last_name, 3 email.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("username", "first_name", "last_name", "email")

    /**
     * Non-null adapter for username only; the other three fields share the nullable adapter.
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
        var _reader: JsonReader = reader
        var username: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var email: String? = null
        _reader.beginObject()
        while (_reader.hasNext()) {
            when (_reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped, name and value, so extra fields do not break
                    // parsing.
                    _reader.skipName()
                    _reader.skipValue()
                }
                // An explicit JSON null for username throws here and reports the reader's path.
                0 -> username = stringAdapter.fromJson(_reader)
                    ?: throw Util.unexpectedNull(
                        "username",
                        "username", _reader
                    )
                1 -> firstName = nullableStringAdapter.fromJson(_reader)
                2 -> lastName = nullableStringAdapter.fromJson(_reader)
                3 -> email = nullableStringAdapter.fromJson(_reader)
            }
        }
        _reader.endObject()
        // An absent username throws missingProperty; absent optional fields stay null.
        return User(
            username = username ?: throw Util.missingProperty("username", "username", _reader),
            firstName = firstName,
            lastName = lastName,
            email = email
        )
    }

    override fun toJson(writer: JsonWriter, value: User?) {
        var _writer: JsonWriter = writer
        // A null User is rejected; wrap the adapter with nullSafe() to write null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys use the JSON names from User, so this output reads back through fromJson.
        _writer.beginObject()
        _writer.name("username")
        stringAdapter.toJson(_writer, value.username)
        _writer.name("first_name")
        nullableStringAdapter.toJson(_writer, value.firstName)
        _writer.name("last_name")
        nullableStringAdapter.toJson(_writer, value.lastName)
        _writer.name("email")
        nullableStringAdapter.toJson(_writer, value.email)
        _writer.endObject()
    }
}
