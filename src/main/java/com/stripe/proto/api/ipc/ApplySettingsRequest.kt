/*
 * Holds a proto3 request with three string fields (version, absoluteFilePath, mode) and carries it
 * across the wire format through the Wire library. The companion ADAPTER turns instances into
 * bytes and back. Builder is the mutable side, and newBuilder and copy move values between it and
 * the immutable message. Tags the decoder does not recognise are kept as unknownFields, so they
 * are written back out unchanged on re-encode.
 */
package com.stripe.proto.api.ipc

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import okio.ByteString

// Request for applying terminal settings
class ApplySettingsRequest(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
    )
    val version: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    val absoluteFilePath: String = "",
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2,
    )
    val mode: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ApplySettingsRequest, ApplySettingsRequest.Builder>(ADAPTER, unknownFields) {
    /**
     * Copies every field, unknown fields included, so calling newBuilder().build() gives a message
     * equal to this one.
     */
    override fun newBuilder(): Builder {
        val builder = Builder()
        builder.version = version
        builder.absoluteFilePath = absoluteFilePath
        builder.mode = mode
        builder.addUnknownFields(unknownFields())
        return builder
    }

    /**
     * Unknown fields count toward equality, so two requests with the same three strings but
     * different unrecognised bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ApplySettingsRequest) return false
        if (unknownFields() != other.unknownFields()) return false
        if (version != other.version) return false
        if (absoluteFilePath != other.absoluteFilePath) return false
        if (mode != other.mode) return false
        return true
    }

    /**
     * The hashCode property from Message caches the result, and 0 means not yet computed. If the
     * mixed value really is 0, the cache never holds and the hash is recomputed on each call,
     * which is still correct. The 37 multiplier folds the fields in the same order that equals
     * checks them.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields().hashCode()
            result = result * 37 + version.hashCode()
            result = result * 37 + absoluteFilePath.hashCode()
            result = result * 37 + mode.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * Each string goes through sanitize before joining, and unknown fields are left out of the
     * text.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """version=${sanitize(version)}"""
        result += """absoluteFilePath=${sanitize(absoluteFilePath)}"""
        result += """mode=${sanitize(mode)}"""
        return result.joinToString(prefix = "ApplySettingsRequest{", separator = ", ", postfix = "}")
    }

    /**
     * Any argument left out keeps this instance's value, unknown fields included.
     */
    fun copy(
        version: String = this.version,
        absoluteFilePath: String = this.absoluteFilePath,
        mode: String = this.mode,
        unknownFields: ByteString = this.unknownFields(),
    ): ApplySettingsRequest = ApplySettingsRequest(version, absoluteFilePath, mode, unknownFields)

    companion object {
        // Declared with length-delimited encoding and proto3 syntax; the type URL is the name this
        // message has when packed into a protobuf Any.
        @JvmField
        val ADAPTER: ProtoAdapter<ApplySettingsRequest> = object : ProtoAdapter<ApplySettingsRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            ApplySettingsRequest::class,
            "type.googleapis.com/com.stripe.proto.api.ipc.ApplySettingsRequest",
            Syntax.PROTO_3,
            null,
            "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
        ) {
            // Must count exactly the bytes that encode writes. An empty string is the proto3
            // default and is skipped. For example, version "1.2" costs 1 key byte, since (1 shl 3)
            // or 2 is 10, plus 1 length byte plus 3 UTF-8 bytes, 5 in total.
            override fun encodedSize(value: ApplySettingsRequest): Int {
                var size = value.unknownFields().size
                if (value.version != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.version)
                if (value.absoluteFilePath != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.absoluteFilePath)
                if (value.mode != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.mode)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ApplySettingsRequest) {
                if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.version)
                if (value.absoluteFilePath != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.absoluteFilePath)
                if (value.mode != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.mode)
                writer.writeBytes(value.unknownFields())
            }

            // ReverseProtoWriter fills its buffer from the end, so the steps run backwards. The
            // final bytes match the forward encoder: tag 1, 2, 3, then unknown fields.
            override fun encode(writer: ReverseProtoWriter, value: ApplySettingsRequest) {
                writer.writeBytes(value.unknownFields())
                if (value.mode != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.mode)
                if (value.absoluteFilePath != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.absoluteFilePath)
                if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.version)
            }

            // A field that is absent stays "". If a tag repeats, the last value read wins.
            // forEachTag gathers whatever readUnknownField consumes and returns it as
            // unknownFields.
            override fun decode(reader: ProtoReader): ApplySettingsRequest {
                var version: String = ""
                var absoluteFilePath: String = ""
                var mode: String = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> version = ProtoAdapter.STRING.decode(reader)
                        2 -> absoluteFilePath = ProtoAdapter.STRING.decode(reader)
                        3 -> mode = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ApplySettingsRequest(
                    version = version,
                    absoluteFilePath = absoluteFilePath,
                    mode = mode,
                    unknownFields = unknownFields
                )
            }

            // Only unknown fields are dropped; all three strings are kept as they are.
            override fun redact(value: ApplySettingsRequest): ApplySettingsRequest = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L

        // Applies the lambda to a fresh Builder, then builds, so fields not set inside the lambda
        // stay "".
        @JvmSynthetic
        inline fun build(body: Builder.() -> Unit): ApplySettingsRequest = Builder().apply(body).build()
    }

    /**
     * Holds mutable state and no checks, and the setters return this so calls can be chained.
     */
    class Builder : Message.Builder<ApplySettingsRequest, Builder>() {
        @JvmField
        var version: String = ""

        @JvmField
        var absoluteFilePath: String = ""

        @JvmField
        var mode: String = ""

        fun version(version: String): Builder {
            this.version = version
            return this
        }

        fun absoluteFilePath(absoluteFilePath: String): Builder {
            this.absoluteFilePath = absoluteFilePath
            return this
        }

        fun mode(mode: String): Builder {
            this.mode = mode
            return this
        }

        /**
         * buildUnknownFields returns the bytes added through addUnknownFields, such as those
         * passed on by newBuilder.
         */
        override fun build(): ApplySettingsRequest = ApplySettingsRequest(
            version = version,
            absoluteFilePath = absoluteFilePath,
            mode = mode,
            unknownFields = buildUnknownFields()
        )
    }
}
