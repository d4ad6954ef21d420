/*
 * Holds a proto3 message with a string identifier (tag 1), raw key bytes (tag 2), and any
 * unrecognised field bytes kept as unknownFields. The companion ADAPTER serialises and parses it.
 * The Builder offers mutable assembly, and newBuilder and build convert between the two forms.
 * Both fields default to empty, and an empty value is never written, so a message with both fields
 * empty encodes to just its unknown fields.
 */
package com.stripe.proto.model.payments

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Represents a transport key.
 */
public class TransportKey(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "transportKeyId",
  )
  public val transport_key_id: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BYTES",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "publicKey",
  )
  public val public_key: ByteString = ByteString.EMPTY,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<TransportKey, TransportKey.Builder>(ADAPTER, unknownFields) {
  /**
   * Copies both fields and the unknown-field bytes, so calling build() on the result gives a
   * message equal to this one.
   */
  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.transport_key_id = transport_key_id
    builder.public_key = public_key
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * Unknown fields are compared too, so messages with the same identifier and key but different
   * unrecognised bytes are not equal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is TransportKey) return false
    if (unknownFields != other.unknownFields) return false
    if (transport_key_id != other.transport_key_id) return false
    if (public_key != other.public_key) return false
    return true
  }

  /**
   * The result is cached in the inherited hashCode field, where 0 means not yet computed, so a
   * combination that hashes to 0 is recomputed on each call.
   */
  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (transport_key_id?.hashCode() ?: 0)
      result = result * 37 + (public_key?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  /**
   * Unknown fields are left out, and the key bytes are printed through ByteString's own toString.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += "transport_key_id=${sanitize(transport_key_id)}"
    result += "public_key=$public_key"
    return result.joinToString(prefix = "TransportKey{", separator = ", ", postfix = "}")
  }

  /**
   * Omitted arguments keep this message's values; redact relies on this to replace only the
   * unknown fields.
   */
  public fun copy(
    transport_key_id: String = this.transport_key_id,
    public_key: ByteString = this.public_key,
    unknownFields: ByteString = this.unknownFields,
  ): TransportKey = TransportKey(transport_key_id, public_key, unknownFields)

  public class Builder : Message.Builder<TransportKey, Builder>() {
    @JvmField
    public var transport_key_id: String = ""

    @JvmField
    public var public_key: ByteString = ByteString.EMPTY

    public fun transport_key_id(transport_key_id: String): Builder {
      this.transport_key_id = transport_key_id
      return this
    }

    public fun public_key(public_key: ByteString): Builder {
      this.public_key = public_key
      return this
    }

    // Carries over unknown fields added to the builder through addUnknownFields.
    public override fun build(): TransportKey =
        TransportKey(
          transport_key_id = transport_key_id,
          public_key = public_key,
          unknownFields = buildUnknownFields()
        )
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<TransportKey> = object :
        ProtoAdapter<TransportKey>(
      FieldEncoding.LENGTH_DELIMITED,
      TransportKey::class,
      "type.googleapis.com/com.stripe.proto.model.payments.TransportKey",
      Syntax.PROTO_3,
      null
    ) {
      // Empty fields add nothing. For example, an identifier of "ab" with an empty key gives one
      // tag byte, one length byte and two data bytes, so the size is 4 plus the unknown-field
      // size.
      public override fun encodedSize(`value`: TransportKey): Int {
        var size = value.unknownFields.size
        if (value.transport_key_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.transport_key_id)
        if (value.public_key != ByteString.EMPTY) size += ProtoAdapter.BYTES.encodedSizeWithTag(2,
            value.public_key)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: TransportKey): Unit {
        if (value.transport_key_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.transport_key_id)
        if (value.public_key != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2,
            value.public_key)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so these steps run opposite to the
      // forward encode and still produce the same byte order.
      public override fun encode(writer: ReverseProtoWriter, `value`: TransportKey): Unit {
        writer.writeBytes(value.unknownFields)
        if (value.public_key != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2,
            value.public_key)
        if (value.transport_key_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.transport_key_id)
      }

      // A repeated tag overwrites the earlier value. Unrecognised tags are kept by
      // readUnknownField and returned by forEachTag as the unknown-field bytes.
      public override fun decode(reader: ProtoReader): TransportKey {
        var transport_key_id: String = ""
        var public_key: ByteString = ByteString.EMPTY
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> transport_key_id = ProtoAdapter.STRING.decode(reader)
            2 -> public_key = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return TransportKey(
          transport_key_id = transport_key_id,
          public_key = public_key,
          unknownFields = unknownFields
        )
      }

      // Both known fields are kept as they are, and only the unknown fields are dropped.
      public override fun redact(`value`: TransportKey): TransportKey = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
