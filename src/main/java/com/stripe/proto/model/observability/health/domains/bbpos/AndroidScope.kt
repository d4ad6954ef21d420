/*
 * Defines a protobuf message type with no declared fields, whose only content is the unknown-field
 * bytes kept from decoding. The companion adapter reads every tag as an unknown field, so bytes on
 * the wire survive a decode and re-encode unchanged, and encoding writes those stored bytes back.
 * Equality, hashing, copying and building all go through that one byte string.
 */
package com.stripe.proto.model.observability.health.domains.bbpos

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

class AndroidScope(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<AndroidScope, AndroidScope.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * Two instances are equal exactly when their kept unknown-field bytes match, since there are no
   * declared fields to compare.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is AndroidScope) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  override fun hashCode(): Int = unknownFields.hashCode()

  fun copy(unknownFields: ByteString = this.unknownFields): AndroidScope = AndroidScope(unknownFields)

  override fun toString(): String = "AndroidScope{}"

  class Builder : Message.Builder<AndroidScope, Builder>() {
    override fun build(): AndroidScope {
      return AndroidScope(
        buildUnknownFields()
      )
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<AndroidScope> = object : ProtoAdapter<AndroidScope>(
      FieldEncoding.LENGTH_DELIMITED, 
      AndroidScope::class, 
      "type.googleapis.com/com.stripe.proto.model.observability.health.domains.bbpos.AndroidScope", 
      Syntax.PROTO_3, 
      null
    ) {
      // The size is the raw byte count of the kept unknown fields, so a 7-byte payload reports 7,
      // matching what encode writes.
      override fun encodedSize(`value`: AndroidScope): Int = value.unknownFields.size

      override fun encode(writer: ProtoWriter, `value`: AndroidScope) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: AndroidScope) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): AndroidScope {
        var builder: AndroidScope.Builder = AndroidScope.Builder()
        val token = reader.beginMessage()
        while (true) {
          // Every tag falls to readUnknownField because none is declared, and -1 marks the end of
          // this message.
          when (val tag = reader.nextTag()) {
            -1 -> break
            else -> reader.readUnknownField(tag)
          }
        }
        // This runs after the loop so that endMessageAndGetUnknownFields returns all the fields
        // buffered under this token.
        builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token))
        return builder.build()
      }

      // Redaction empties the kept bytes, so a redacted instance encodes to zero bytes.
      override fun redact(`value`: AndroidScope): AndroidScope = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
