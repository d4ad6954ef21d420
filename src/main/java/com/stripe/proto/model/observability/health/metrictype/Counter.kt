/*
 * Represents a metric type with no fields of its own, so its only state is the unknown-field bytes
 * it carries through decoding and encoding. The adapter reads every tag as unknown and writes
 * those bytes back unchanged. The builder, copy and equality all pass along or compare just those
 * bytes.
 */
package com.stripe.proto.model.observability.health.metrictype

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

/**
 * Type of a metric to capture.
 */
class Counter(
  unknownFields: ByteString = ByteString.EMPTY
) : Message<Counter, Counter.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Counter) return false
    // Two Counters are equal only when their unknown bytes match, so any two with no unknown
    // fields are equal.
    if (unknownFields != other.unknownFields) return false
    return true
  }

  override fun hashCode(): Int = unknownFields.hashCode()

  fun copy(unknownFields: ByteString = this.unknownFields): Counter =
      Counter(unknownFields)

  /**
   * Unknown fields are left out, so instances that differ only in unknown bytes print the same.
   */
  override fun toString(): String  = "Counter{}"

  class Builder : Message.Builder<Counter, Builder>() {
    override fun build(): Counter = Counter(
      buildUnknownFields()
    )
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<Counter> = object : ProtoAdapter<Counter>(
      FieldEncoding.LENGTH_DELIMITED, 
      Counter::class, 
      "type.googleapis.com/com.stripe.proto.model.observability.health.metrictype.Counter", 
      PROTO_3, 
      null
    ) {
      override fun encodedSize(value: Counter): Int {
        // With no declared fields, the encoded size is just the length of the retained unknown
        // bytes, for example 0 for Counter().
        var size = value.unknownFields.size
        return size
      }

      override fun encode(writer: ProtoWriter, value: Counter) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: Counter) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): Counter {
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            else -> reader.readUnknownField(tag)
          }
        }
        return Counter(
          unknownFields = unknownFields
        )
      }

      // Clearing the unknown bytes leaves a value equal to Counter().
      override fun redact(value: Counter): Counter = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
