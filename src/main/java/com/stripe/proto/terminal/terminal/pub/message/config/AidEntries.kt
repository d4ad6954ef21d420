/*
 * Holds a proto3 message pairing a version string (tag 1) with a repeated list of AidEntry
 * messages (tag 2), plus unrecognised field bytes. The companion ADAPTER encodes and decodes it,
 * delegating each list element to AidEntry.ADAPTER. The Builder, newBuilder and build convert
 * between the mutable and immutable forms. The version is omitted on the wire when empty, and an
 * empty list writes nothing.
 */
package com.stripe.proto.terminal.terminal.pub.message.config

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.checkElementsNotNull
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * List of AID entries, AidEntry
 */
public class AidEntries(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val version: String = "",
  aid_entries: List<AidEntry> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<AidEntries, AidEntries.Builder>(ADAPTER, unknownFields) {
  /**
   * Declared in the class body rather than in the constructor, so the stored list is the result of
   * immutableCopyOf rather than the caller's argument.
   */
  @field:WireField(
    tag = 2,
    adapter = "com.stripe.proto.terminal.terminal.pub.message.config.AidEntry#ADAPTER",
    label = WireField.Label.REPEATED,
    jsonName = "aidEntries",
  )
  public val aid_entries: List<AidEntry> = immutableCopyOf("aid_entries", aid_entries)

  /**
   * Passes the same list and unknown bytes to the builder, so calling build() on the result gives
   * a message equal to this one.
   */
  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.version = version
    builder.aid_entries = aid_entries
    builder.addUnknownFields(unknownFields)
    return builder
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is AidEntries) return false
    if (unknownFields != other.unknownFields) return false
    if (version != other.version) return false
    if (aid_entries != other.aid_entries) return false
    return true
  }

  /**
   * Cached like the other messages, with 0 meaning not computed; the list's hash depends on every
   * element's hashCode, in order.
   */
  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (version?.hashCode() ?: 0)
      result = result * 37 + aid_entries.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += "version=${sanitize(version)}"
    // The version is always printed, even when empty, but the list appears only when it has at
    // least one entry.
    if (aid_entries.isNotEmpty()) result += "aid_entries=$aid_entries"
    return result.joinToString(prefix = "AidEntries{", separator = ", ", postfix = "}")
  }

  public fun copy(
    version: String = this.version,
    aid_entries: List<AidEntry> = this.aid_entries,
    unknownFields: ByteString = this.unknownFields,
  ): AidEntries = AidEntries(version, aid_entries, unknownFields)

  public class Builder : Message.Builder<AidEntries, Builder>() {
    @JvmField
    public var version: String = ""

    @JvmField
    public var aid_entries: List<AidEntry> = listOf()

    public fun version(version: String): Builder {
      this.version = version
      return this
    }

    public fun aid_entries(aid_entries: List<AidEntry>): Builder {
      // Rejects a list that contains null elements before storing it.
      checkElementsNotNull(aid_entries)
      this.aid_entries = aid_entries
      return this
    }

    public override fun build(): AidEntries =
        AidEntries(version = version, aid_entries = aid_entries, unknownFields = buildUnknownFields())
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<AidEntries> = object : ProtoAdapter<AidEntries>(
      FieldEncoding.LENGTH_DELIMITED,
      AidEntries::class,
      "type.googleapis.com/com.stripe.terminal.terminal.pub.message.config.AidEntries",
      Syntax.PROTO_3,
      null
    ) {
      public override fun encodedSize(`value`: AidEntries): Int {
        var size = value.unknownFields.size
        if (value.version != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.version)
        // Each entry is written under its own tag 2 with a length prefix, so the size grows with
        // every element; an empty list adds 0 bytes.
        size += AidEntry.ADAPTER.asRepeated().encodedSizeWithTag(2, value.aid_entries)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: AidEntries): Unit {
        if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.version)
        AidEntry.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.aid_entries)
        writer.writeBytes(value.unknownFields)
      }

      // Steps run opposite to the forward encode because the reverse writer fills from the end,
      // which gives the same final byte order.
      public override fun encode(writer: ReverseProtoWriter, `value`: AidEntries): Unit {
        writer.writeBytes(value.unknownFields)
        AidEntry.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.aid_entries)
        if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.version)
      }

      public override fun decode(reader: ProtoReader): AidEntries {
        var version: String = ""
        // Each tag 2 occurrence appends one decoded entry, so entries keep their wire order, while
        // a repeated tag 1 overwrites the earlier version.
        val aid_entries = mutableListOf<AidEntry>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> version = ProtoAdapter.STRING.decode(reader)
            2 -> aid_entries.add(AidEntry.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return AidEntries(
          version = version,
          aid_entries = aid_entries,
          unknownFields = unknownFields
        )
      }

      // Each entry is redacted through AidEntry.ADAPTER and the unknown fields are dropped, while
      // the version is kept unchanged.
      public override fun redact(`value`: AidEntries): AidEntries = value.copy(
        aid_entries = value.aid_entries.redactElements(AidEntry.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
