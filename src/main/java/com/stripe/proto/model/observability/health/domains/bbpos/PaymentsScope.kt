/*
 * Models a field-less protobuf message whose state is only the unknown-field bytes it has seen.
 * Decoding in the companion adapter treats every incoming tag as unknown and keeps it, while
 * encoding writes those bytes back verbatim, so unrecognised data passes through a round trip
 * intact. The builder, copy, equality and hash code all use that single byte string.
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

class PaymentsScope(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PaymentsScope, PaymentsScope.Builder>(ADAPTER, unknownFields) {
  /**
   * The new builder starts with this instance's unknown fields, so building it again without
   * changes gives an equal message.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PaymentsScope) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  override fun hashCode(): Int = unknownFields.hashCode()

  fun copy(unknownFields: ByteString = this.unknownFields): PaymentsScope =
      PaymentsScope(unknownFields)

  override fun toString(): String = "PaymentsScope{}"

  class Builder : Message.Builder<PaymentsScope, Builder>() {
    override fun build(): PaymentsScope = PaymentsScope(buildUnknownFields())
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<PaymentsScope> = object : ProtoAdapter<PaymentsScope>(
      FieldEncoding.LENGTH_DELIMITED, 
      PaymentsScope::class, 
      "type.googleapis.com/com.stripe.proto.model.observability.health.domains.bbpos.PaymentsScope", 
      Syntax.PROTO_3, 
      null
    ) {
      // There are no declared fields to size, so the length is just the count of kept bytes; an
      // empty message reports 0.
      override fun encodedSize(`value`: PaymentsScope): Int = value.unknownFields.size

      override fun encode(writer: ProtoWriter, `value`: PaymentsScope) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: PaymentsScope) {
        writer.writeBytes(value.unknownFields)
      }

      // Each tag read before the -1 end marker is buffered as unknown, then collected once the
      // message ends.
      override fun decode(reader: ProtoReader): PaymentsScope {
        var builder: PaymentsScope.Builder = PaymentsScope.Builder()
        val token = reader.beginMessage()
        while (true) {
          when (val tag = reader.nextTag()) {
            -1 -> break
            else -> reader.readUnknownField(tag)
          }
        }
        builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token))
        return builder.build()
      }

      // Dropping the unknown fields leaves nothing, so every redacted value equals a
      // default-constructed one.
      override fun redact(`value`: PaymentsScope): PaymentsScope = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
