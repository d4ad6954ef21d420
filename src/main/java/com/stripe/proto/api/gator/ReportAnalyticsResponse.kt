/*
 * Defines a Wire protobuf message with no declared fields, together with its ProtoAdapter. It
 * carries only unknown fields, so data sent under a schema that has more fields is kept through a
 * decode and re-encode. Equality, hashing, copying and building all depend only on those unknown
 * bytes.
 */
package com.stripe.proto.api.gator

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * Carries no fields; only unknown fields are kept.
 */
public class ReportAnalyticsResponse(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ReportAnalyticsResponse, ReportAnalyticsResponse.Builder>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ReportAnalyticsResponse) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  /**
   * Unlike the cached hash in messages with fields, this one is recomputed each call. Two
   * responses with equal unknown bytes hash equally, which keeps hashCode consistent with equals.
   */
  public override fun hashCode(): Int = unknownFields.hashCode()

  /**
   * The output never varies, because unknown fields are never printed.
   */
  public override fun toString(): String = "ReportAnalyticsResponse{}"

  public fun copy(unknownFields: ByteString = this.unknownFields): ReportAnalyticsResponse =
      ReportAnalyticsResponse(unknownFields)

  public class Builder : Message.Builder<ReportAnalyticsResponse, Builder>() {
    public override fun build(): ReportAnalyticsResponse = ReportAnalyticsResponse(buildUnknownFields())
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ReportAnalyticsResponse> = object :
        ProtoAdapter<ReportAnalyticsResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      ReportAnalyticsResponse::class, 
      "type.googleapis.com/com.stripe.proto.api.gator.ReportAnalyticsResponse", 
      Syntax.PROTO_3, 
      null
    ) {
      // The size is just the length of the preserved unknown bytes, so a response decoded from an
      // empty payload encodes to zero bytes.
      public override fun encodedSize(`value`: ReportAnalyticsResponse): Int = value.unknownFields.size

      public override fun encode(writer: ProtoWriter, `value`: ReportAnalyticsResponse) {
        writer.writeBytes(value.unknownFields)
      }

      // There is only one write, so the back-to-front order of the reverse writer makes no
      // difference here.
      public override fun encode(writer: ReverseProtoWriter, `value`: ReportAnalyticsResponse) {
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): ReportAnalyticsResponse {
        // No tag is recognised, so every field goes into the unknown-field buffer that forEachTag
        // returns.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return ReportAnalyticsResponse(unknownFields)
      }

      // Redaction strips every unknown byte, which always leaves an empty message.
      public override fun redact(`value`: ReportAnalyticsResponse): ReportAnalyticsResponse =
          value.copy(unknownFields = ByteString.EMPTY)
    }

    private const val serialVersionUID: Long = 0L
  }
}
