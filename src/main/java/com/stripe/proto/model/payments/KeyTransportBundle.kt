/*
 * Holds a transport key id, an encrypted key id and the encrypted key bytes, and converts them to
 * and from protobuf wire form while keeping any unknown fields. Decoding starts from defaults,
 * overwrites them tag by tag and then builds the message. Encoding skips fields at their default
 * and places unknown bytes after fields 1 to 3. The builder, copy and newBuilder move the same
 * four values between immutable messages and mutable builders, and equality and the cached hash
 * cover all four.
 */
package com.stripe.proto.model.payments

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * This is a bundle of a key and associated metadata used to transport keys
 * from one place to another.
 */
class KeyTransportBundle(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "transportKeyId"
  )
  val transport_key_id: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "encryptedKeyId"
  )
  val encrypted_key_id: String = "",
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#BYTES",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "encryptedKey"
  )
  val encrypted_key: ByteString = ByteString.EMPTY,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<KeyTransportBundle, KeyTransportBundle.Builder>(ADAPTER, unknownFields) {
  /**
   * Copies all three fields and the unknown bytes, so build() on the unchanged builder gives an
   * equal message.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.transport_key_id = transport_key_id
    builder.encrypted_key_id = encrypted_key_id
    builder.encrypted_key = encrypted_key
    builder.addUnknownFields(unknownFields)
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is KeyTransportBundle) return false
    if (unknownFields != other.unknownFields) return false
    if (transport_key_id != other.transport_key_id) return false
    if (encrypted_key_id != other.encrypted_key_id) return false
    if (encrypted_key != other.encrypted_key) return false
    return true
  }

  override fun hashCode(): Int {
    // hashCode is a cache on the base message where 0 means not yet computed, so a value whose
    // real hash is 0 is recomputed on each call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each step folds in one more field with multiplier 37, in the order unknownFields then
      // fields 1 to 3, so equal messages hash the same.
      result = result * 37 + transport_key_id.hashCode()
      result = result * 37 + encrypted_key_id.hashCode()
      result = result * 37 + encrypted_key.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // String fields pass through sanitize before being joined into the form
    // KeyTransportBundle{transport_key_id=..., encrypted_key_id=..., encrypted_key=...}.
    result += """transport_key_id=${sanitize(transport_key_id)}"""
    result += """encrypted_key_id=${sanitize(encrypted_key_id)}"""
    result += """encrypted_key=$encrypted_key"""
    return result.joinToString(prefix = "KeyTransportBundle{", separator = ", ", postfix = "}")
  }

  fun copy(
    transport_key_id: String = this.transport_key_id,
    encrypted_key_id: String = this.encrypted_key_id,
    encrypted_key: ByteString = this.encrypted_key,
    unknownFields: ByteString = this.unknownFields
  ): KeyTransportBundle = KeyTransportBundle(
    transport_key_id,
    encrypted_key_id,
    encrypted_key, unknownFields)

  class Builder : Message.Builder<KeyTransportBundle, Builder>() {
    // Builder fields start at the same defaults as the constructor, so build() on a fresh builder
    // gives a message that encodes to zero bytes.
    @JvmField
    var transport_key_id: String = ""

    @JvmField
    var encrypted_key_id: String = ""

    @JvmField
    var encrypted_key: ByteString = ByteString.EMPTY

    // Each setter returns the builder so that calls can be chained before build().
    fun transport_key_id(transport_key_id: String): Builder {
      this.transport_key_id = transport_key_id
      return this
    }

    fun encrypted_key_id(encrypted_key_id: String): Builder {
      this.encrypted_key_id = encrypted_key_id
      return this
    }

    fun encrypted_key(encrypted_key: ByteString): Builder {
      this.encrypted_key = encrypted_key
      return this
    }

    override fun build(): KeyTransportBundle = KeyTransportBundle(
      transport_key_id,
      encrypted_key_id,
      encrypted_key, buildUnknownFields())
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<KeyTransportBundle> = object : ProtoAdapter<KeyTransportBundle>(
      FieldEncoding.LENGTH_DELIMITED, 
      KeyTransportBundle::class, 
      "type.googleapis.com/com.stripe.proto.model.payments.KeyTransportBundle", 
      PROTO_3, 
      null
    ) {
      override fun encodedSize(value: KeyTransportBundle): Int {
        var size = value.unknownFields.size
        // Each condition here must match the one in both encode methods. A field at its default
        // adds nothing, so an all-default message with no unknown fields has size 0.
        if (value.transport_key_id != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(1, value.transport_key_id)
        if (value.encrypted_key_id != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(2, value.encrypted_key_id)
        if (value.encrypted_key != ByteString.EMPTY) size +=
            ProtoAdapter.BYTES.encodedSizeWithTag(3, value.encrypted_key)
        return size
      }

      override fun encode(writer: ProtoWriter, value: KeyTransportBundle) {
        if (value.transport_key_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.transport_key_id)
        if (value.encrypted_key_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.encrypted_key_id)
        if (value.encrypted_key != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 3,
            value.encrypted_key)
        // Unknown bytes go last, after the known fields in tag order.
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: KeyTransportBundle) {
        // The reverse writer fills its output from the end. Writing unknown bytes first and then
        // fields 3, 2, 1 therefore yields the same byte layout as the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.encrypted_key != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 3,
            value.encrypted_key)
        if (value.encrypted_key_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.encrypted_key_id)
        if (value.transport_key_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.transport_key_id)
      }

      override fun decode(reader: ProtoReader): KeyTransportBundle {
        // Locals start at the proto3 defaults, so a field absent from the input decodes as empty,
        // the same as one sent at its default.
        var transport_key_id: String = ""
        var encrypted_key_id: String = ""
        var encrypted_key: ByteString = ByteString.EMPTY
        // forEachTag collects every tag not matched below through readUnknownField and returns
        // those bytes for unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If a tag repeats, each read overwrites the last, so the final occurrence wins.
            1 -> transport_key_id = ProtoAdapter.STRING.decode(reader)
            2 -> encrypted_key_id = ProtoAdapter.STRING.decode(reader)
            3 -> encrypted_key = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return KeyTransportBundle(
          transport_key_id = transport_key_id,
          encrypted_key_id = encrypted_key_id,
          encrypted_key = encrypted_key,
          unknownFields = unknownFields
        )
      }

      override fun redact(value: KeyTransportBundle): KeyTransportBundle = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
