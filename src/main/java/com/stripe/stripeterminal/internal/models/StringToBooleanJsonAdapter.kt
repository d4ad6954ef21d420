package com.stripe.stripeterminal.internal.models

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

/**
 * Custom Moshi adapter for [StringToBoolean] values: reads a JSON string or boolean into a String
 * and writes the String back as a JSON boolean.
 */
internal class StringToBooleanJsonAdapter {
    /**
     * Only "true", in any letter case, gives true; every other string, such as "1", is written as
     * false.
     */
    @ToJson fun toJson(@StringToBoolean value: String): Boolean = value.toBoolean()

    // Any other token, including null, is skipped and read as null.
    @FromJson @StringToBoolean fun fromJson(reader: JsonReader): String? {
        return when (reader.peek()) {
            JsonReader.Token.STRING -> reader.nextString()
            // A JSON boolean is kept as the string "true" or "false".
            JsonReader.Token.BOOLEAN -> reader.nextBoolean().toString()
            else -> {
                // Consuming the value keeps the reader positioned at the next name.
                reader.skipValue()
                null
            }
        }
    }
}
