/*
 * Reads and writes RestAddress as a JSON object with six nullable string keys, all through one
 * shared nullable String adapter. Reading records in a bitmask which of line1, line2, postalCode
 * and state were present. It then builds the object either through the primary constructor or,
 * when some were absent, through the reflective defaults constructor, so those fields take their
 * declared defaults. Writing always emits all six keys, with JSON null for null fields.
 */
package com.stripe.stripeterminal.internal.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Hand-written equivalent of the Moshi generated adapter for RestAddress.
 */
internal class RestAddressJsonAdapter(moshi: Moshi) : JsonAdapter<RestAddress>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "city",
        "country",
        "line1",
        "line2",
        "postalCode",
        "state",
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "city")

    @Volatile
    private var constructorRef: Constructor<RestAddress>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"RestAddress"})"

    override fun fromJson(reader: JsonReader): RestAddress {
        reader.beginObject()
        // Each cleared bit marks a defaulted parameter that was present in the JSON.
        var mask0 = -1
        var city: String? = null
        var country: String? = null
        var line1: String? = null
        var line2: String? = null
        var postalCode: String? = null
        var state: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // city and country clear no bit, so their presence never affects which
                    // constructor is chosen.
                    city = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    country = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    line1 = nullableStringAdapter.fromJson(reader)
                    // Bit values are line1 4, line2 8, postalCode 0x10 and state 0x20; bits 0 and
                    // 1 stay set throughout.
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    line2 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    postalCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    state = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All defaulted parameters were present, so the primary constructor can be used.
        if (mask0 == -61) {
            // -61 is -1 with 4 + 8 + 16 + 32 = 60 cleared, so every parameter is passed explicitly
            // here.
            return RestAddress(
                city = city,
                country = country,
                line1 = line1,
                line2 = line2,
                postalCode = postalCode,
                state = state,
            )
        }
        // Otherwise the constructor taking the six fields plus an int mask and a marker is used,
        // and each still-set bit makes it use the default for that parameter; for example, with
        // only line1 and state present, mask0 is -37, leaving 8 and 16 set, so line2 and
        // postalCode take their defaults.
        val localConstructor: Constructor<RestAddress> = this.constructorRef
            ?: RestAddress::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            city,
            country,
            line1,
            line2,
            postalCode,
            state,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: RestAddress?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("city")
        nullableStringAdapter.toJson(writer, value_.city)
        writer.name("country")
        nullableStringAdapter.toJson(writer, value_.country)
        writer.name("line1")
        nullableStringAdapter.toJson(writer, value_.line1)
        writer.name("line2")
        nullableStringAdapter.toJson(writer, value_.line2)
        writer.name("postalCode")
        nullableStringAdapter.toJson(writer, value_.postalCode)
        writer.name("state")
        nullableStringAdapter.toJson(writer, value_.state)
        writer.endObject()
    }
}
