/*
 * Converts WechatPayDisplayQrCode objects to and from JSON objects with exactly five string
 * fields, using Moshi. fromJson matches each key to an index in a fixed name table, reads its
 * value through one shared String adapter, and skips keys it does not know. Explicit nulls fail at
 * once; fields still unset when the object closes fail afterwards. toJson writes all five fields
 * in the same fixed order.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class WechatPayDisplayQrCodeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WechatPayDisplayQrCode>() {
    /**
     * The position of each name here must match the index branches 0 to 4 in fromJson; reordering
     * this list would put values into the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "data",
            "hostedInstructionsUrl",
            "imageDataUrl",
            "imageUrlPng",
            "imageUrlSvg"
        )

    /**
     * One adapter reads and writes all five fields, since every field is a non-null String.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "data")

    public override fun toString(): String =
        buildString(44) {
            append("GeneratedJsonAdapter(").append("WechatPayDisplayQrCode").append(')')
        }

    public override fun fromJson(reader: JsonReader): WechatPayDisplayQrCode {
        // All locals start null so fromJson can tell a key that never appeared from one that did.
        var data_: String? = null
        var hostedInstructionsUrl: String? = null
        var imageDataUrl: String? = null
        var imageUrlPng: String? = null
        var imageUrlSvg: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null such as {"data": null} throws here, before the rest of the
                // object is read.
                0 -> data_ = stringAdapter.fromJson(reader) ?: throw
                        com.squareup.moshi.internal.Util.unexpectedNull("data_", "data", reader)
                1 -> hostedInstructionsUrl = stringAdapter.fromJson(reader) ?: throw
                        com.squareup.moshi.internal.Util.unexpectedNull("hostedInstructionsUrl",
                            "hostedInstructionsUrl", reader)
                2 -> imageDataUrl = stringAdapter.fromJson(reader) ?: throw
                        com.squareup.moshi.internal.Util.unexpectedNull("imageDataUrl",
                            "imageDataUrl", reader)
                3 -> imageUrlPng = stringAdapter.fromJson(reader) ?: throw
                        com.squareup.moshi.internal.Util.unexpectedNull("imageUrlPng",
                            "imageUrlPng", reader)
                4 -> imageUrlSvg = stringAdapter.fromJson(reader) ?: throw
                        com.squareup.moshi.internal.Util.unexpectedNull("imageUrlSvg",
                            "imageUrlSvg", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value leaves the reader at the next key, so
                    // extra server fields do not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that appears twice keeps its last value; a key that never appeared, such as a
        // missing "imageUrlSvg", throws missingProperty here, after the whole object has been
        // read.
        return WechatPayDisplayQrCode(
            data = data_ ?: throw com.squareup.moshi.internal.Util.missingProperty("data_", "data",
                reader),
            hostedInstructionsUrl = hostedInstructionsUrl ?: throw
                    com.squareup.moshi.internal.Util.missingProperty("hostedInstructionsUrl",
                        "hostedInstructionsUrl", reader),
            imageDataUrl = imageDataUrl ?: throw
                    com.squareup.moshi.internal.Util.missingProperty("imageDataUrl", "imageDataUrl",
                        reader),
            imageUrlPng = imageUrlPng ?: throw
                    com.squareup.moshi.internal.Util.missingProperty("imageUrlPng", "imageUrlPng",
                        reader),
            imageUrlSvg = imageUrlSvg ?: throw
                    com.squareup.moshi.internal.Util.missingProperty("imageUrlSvg", "imageUrlSvg",
                        reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: WechatPayDisplayQrCode?) {
        if (value_ == null) {
            // A null value is rejected rather than written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        // Fields are written in the same order as the options table, and every field is always
        // present.
        stringAdapter.toJson(writer, value_.data)
        writer.name("hostedInstructionsUrl")
        stringAdapter.toJson(writer, value_.hostedInstructionsUrl)
        writer.name("imageDataUrl")
        stringAdapter.toJson(writer, value_.imageDataUrl)
        writer.name("imageUrlPng")
        stringAdapter.toJson(writer, value_.imageUrlPng)
        writer.name("imageUrlSvg")
        stringAdapter.toJson(writer, value_.imageUrlSvg)
        writer.endObject()
    }
}
