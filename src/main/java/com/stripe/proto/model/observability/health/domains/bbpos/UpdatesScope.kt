/*
 * Models a protobuf message that declares no fields of its own and only carries unknown field
 * bytes through decode and re-encode. The adapter reads every incoming tag into those bytes and
 * writes them back unchanged. Equality, hashing, copying and the builder all work on those bytes
 * alone.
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

class UpdatesScope(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<UpdatesScope, UpdatesScope.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder {
    val builder = Builder()
    // Copies the retained bytes into the builder so that build() gives back an equal message.
    builder.addUnknownFields(unknownFields)
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UpdatesScope) return false
    // Two instances are equal only when their raw unknown bytes match byte for byte.
    if (unknownFields != other.unknownFields) return false
    return true
  }

  override fun hashCode(): Int = unknownFields.hashCode()

  override fun toString(): String = "UpdatesScope{}"

  fun copy(unknownFields: ByteString = this.unknownFields): UpdatesScope = UpdatesScope(unknownFields)

  class Builder : Message.Builder<UpdatesScope, Builder>() {
    override fun build(): UpdatesScope = UpdatesScope(buildUnknownFields())
  }

  companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<UpdatesScope> = object : ProtoAdapter<UpdatesScope>(
      FieldEncoding.LENGTH_DELIMITED, 
      UpdatesScope::class, 
      "type.googleapis.com/com.stripe.proto.model.observability.health.domains.bbpos.UpdatesScope",
      Syntax.PROTO_3,
      null
    ) {
      override fun encodedSize(`value`: UpdatesScope): Int {
        // The size is just the byte count of the retained fields, which matches what both encode
        // methods write.
        var size = value.unknownFields.size
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: UpdatesScope) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: UpdatesScope) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): UpdatesScope {
        // Each tag is read as unknown because the message declares no fields.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return UpdatesScope(
          unknownFields = unknownFields
        )
      }

      // Clearing the bytes makes the redacted copy encode to zero bytes.
      override fun redact(`value`: UpdatesScope): UpdatesScope = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
