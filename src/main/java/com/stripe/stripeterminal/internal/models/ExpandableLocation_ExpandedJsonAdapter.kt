/*
 * Reads and writes ExpandableLocation.Expanded as a JSON object with a single location key, whose
 * value is handled by Moshi's RestLocation adapter. Reading walks the object's names, keeps the
 * last location value seen and skips any other key. Writing always emits exactly that one key.
 */
package com.stripe.stripeterminal.internal.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Hand-written equivalent of the Moshi generated adapter for ExpandableLocation.Expanded.
 */
internal class ExpandableLocation_ExpandedJsonAdapter(moshi: Moshi) : JsonAdapter<ExpandableLocation.Expanded>() {
    /**
     * Index 0 of these options maps to the location branch in fromJson; selectName returns -1 for
     * any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("location")

    private val restLocationAdapter: JsonAdapter<RestLocation> =
        moshi.adapter(RestLocation::class.java, emptySet(), "location")

    override fun toString(): String = "GeneratedJsonAdapter(${"ExpandableLocation.Expanded"})"

    override fun fromJson(reader: JsonReader): ExpandableLocation.Expanded {
        reader.beginObject()
        var location: RestLocation? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    location = restLocationAdapter.fromJson(reader)
                    // An explicit JSON null for location fails here rather than producing an
                    // Expanded with no location.
                    location ?: throw Util.unexpectedNull("location", "location", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key never appeared, location is still null and missingProperty is thrown.
        return ExpandableLocation.Expanded(
            location = location ?: throw Util.missingProperty("location", "location", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: ExpandableLocation.Expanded?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("location")
        restLocationAdapter.toJson(writer, value_.location)
        writer.endObject()
    }
}
