/*
 * Converts a location field between JSON and ExpandableLocation: a JSON object becomes Expanded
 * through the RestLocation delegate, a JSON null stays null, and any other token is read as a
 * string ID into a Reference; writing mirrors these three cases.
 */
package com.stripe.stripeterminal.internal.models

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

internal class ExpandableLocationJsonAdapter {
    @FromJson
    @Suppress("ComplexMethod", "unused")
    fun fromJson(jsonReader: JsonReader, delegate: JsonAdapter<RestLocation>): ExpandableLocation? =
        when (jsonReader.peek()) {
            // The !! throws if the delegate returns null for an object.
            JsonReader.Token.BEGIN_OBJECT -> ExpandableLocation.Expanded(delegate.fromJson(jsonReader)!!)
            JsonReader.Token.NULL -> jsonReader.nextNull<ExpandableLocation>()
            else -> ExpandableLocation.Reference(jsonReader.nextString())
        }

    @ToJson
    @Suppress("unused")
    fun toJson(jsonWriter: JsonWriter, location: ExpandableLocation?, delegate: JsonAdapter<RestLocation>) {
        when (location) {
            is ExpandableLocation.Expanded -> delegate.toJson(jsonWriter, location.location)
            is ExpandableLocation.Reference -> jsonWriter.value(location.id)
            null -> jsonWriter.nullValue()
        }
    }
}
