/*
 * Holds an immutable proto3 message made of an event type, a reader id string, an optional
 * timestamp and a string-to-string tag map, along with any wire bytes it did not recognize.
 * Builder gathers fields mutably and build() turns them into a message, while newBuilder() and
 * copy() go back the other way. The companion ADAPTER sizes, encodes, decodes and redacts
 * instances. Fields equal to their proto3 default (the invalid event type, an empty string, null)
 * are left off the wire. Unknown tags are kept in unknownFields so they survive a round trip.
 */
package com.stripe.proto.api.gator

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import com.stripe.proto.model.common.InstantPb
import okio.ByteString

class AnalyticsEvent(
  @field:WireField(
    tag = 1,
    adapter = "com.stripe.proto.api.gator.AnalyticsEventType#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "eventType"
  )
  @JvmField
  val event_type: AnalyticsEventType = AnalyticsEventType.ANALYTICS_EVENT_TYPE_INVALID,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "readerUuid"
  )
  @JvmField
  val reader_uuid: String = "",
  @field:WireField(
    tag = 3,
    adapter = "com.stripe.proto.model.common.InstantPb#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY
  )
  @JvmField
  val instant: InstantPb? = null,
  tags: Map<String, String> = emptyMap(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<AnalyticsEvent, AnalyticsEvent.Builder>(ADAPTER, unknownFields) {
  /**
   * Unlike the other fields, tags is declared in the body so the constructor argument can pass
   * through immutableCopyOf before it is stored; it carries no OMIT_IDENTITY label.
   */
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    keyAdapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  @JvmField
  val tags: Map<String, String> = immutableCopyOf("tags", tags)

  /**
   * Field defaults match the constructor's, so an unset Builder yields the same proto3 defaults.
   */
  class Builder : Message.Builder<AnalyticsEvent, Builder>() {
    @JvmField
    var event_type: AnalyticsEventType = AnalyticsEventType.ANALYTICS_EVENT_TYPE_INVALID

    @JvmField
    var reader_uuid: String = ""

    @JvmField
    var instant: InstantPb? = null

    @JvmField
    var tags: Map<String, String> = emptyMap()

    /**
     * The type of the event
     */
    fun event_type(event_type: AnalyticsEventType) =
      apply { this.event_type = event_type }

    /**
     * The id of the reader the event is from
     */
    fun reader_uuid(reader_uuid: String) = apply { this.reader_uuid = reader_uuid }

    /**
     * The timestamp of the event
     */
    fun instant(instant: InstantPb?) = apply { this.instant = instant }

    /**
     * Metadata for the event encoded in a string map
     */
    fun tags(tags: Map<String, String>) = apply { this.tags = tags }

    // Unknown bytes collected through addUnknownFields are carried into the new message by
    // buildUnknownFields.
    override fun build(): AnalyticsEvent = AnalyticsEvent(
      event_type = event_type,
      reader_uuid = reader_uuid,
      instant = instant,
      tags = tags,
      unknownFields = buildUnknownFields()
    )
  }

  /**
   * Copies every field plus unknownFields, so newBuilder().build() gives a message equal to this
   * one.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.event_type = event_type
    builder.reader_uuid = reader_uuid
    builder.instant = instant
    builder.tags = tags
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * unknownFields take part in the comparison, so two events with identical known fields but
   * different unrecognized bytes are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is AnalyticsEvent) return false
    if (unknownFields != other.unknownFields) return false
    if (event_type != other.event_type) return false
    if (reader_uuid != other.reader_uuid) return false
    if (instant != other.instant) return false
    if (tags != other.tags) return false
    return true
  }

  /**
   * The result is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
   * hash that really is 0 is recomputed on every call; a null instant contributes 0.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + event_type.hashCode()
      result = result * 37 + reader_uuid.hashCode()
      result = result * 37 + instant.hashCode()
      result = result * 37 + tags.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * reader_uuid goes through sanitize, a null instant and an empty tag map are left out, giving
   * e.g. AnalyticsEvent{event_type=..., reader_uuid=...}.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += "event_type=$event_type"
    result += "reader_uuid=${sanitize(reader_uuid)}"
    instant?.let { result += "instant=$it" }
    if (tags.isNotEmpty()) result += "tags=$tags"
    return result.joinToString(
      separator = ", ",
      prefix = "AnalyticsEvent{",
      postfix = "}"
    )
  }

  /**
   * Any argument not given keeps this message's value; the result goes through the constructor, so
   * tags pass through immutableCopyOf again.
   */
  fun copy(
    event_type: AnalyticsEventType = this.event_type,
    reader_uuid: String = this.reader_uuid,
    instant: InstantPb? = this.instant,
    tags: Map<String, String> = this.tags,
    unknownFields: ByteString = this.unknownFields
  ): AnalyticsEvent = AnalyticsEvent(event_type, reader_uuid, instant, tags, unknownFields)

  companion object {
    // Proto3, length-delimited, identified by its type URL; ADAPTER is the single entry point for
    // sizing, encoding, decoding and redacting.
    @JvmField
    val ADAPTER: ProtoAdapter<AnalyticsEvent> = object : ProtoAdapter<AnalyticsEvent>(
      FieldEncoding.LENGTH_DELIMITED,
      AnalyticsEvent::class,
      "type.googleapis.com/com.stripe.proto.api.gator.AnalyticsEvent",
      Syntax.PROTO_3,
      null
    ) {
      // Built on first use only, sharing one string-to-string map adapter across all calls.
      private val tagsAdapter: ProtoAdapter<Map<String, String>> by lazy {
        ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)
      }

      // Must count exactly what encode writes, so it applies the same default-skipping tests; tags
      // are always handed to the map adapter.
      override fun encodedSize(value: AnalyticsEvent): Int {
        var size = value.unknownFields.size
        if (value.event_type !=
            AnalyticsEventType.ANALYTICS_EVENT_TYPE_INVALID
        ) size += AnalyticsEventType.ADAPTER.encodedSizeWithTag(1,
            value.event_type)
        if (value.reader_uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
            value.reader_uuid)
        if (value.instant != null) size += InstantPb.ADAPTER.encodedSizeWithTag(3,
            value.instant)
        size += tagsAdapter.encodedSizeWithTag(4, value.tags)
        return size
      }

      // Writes tags 1 to 4 in order, then the unknown bytes last.
      override fun encode(writer: ProtoWriter, value: AnalyticsEvent) {
        if (value.event_type !=
            AnalyticsEventType.ANALYTICS_EVENT_TYPE_INVALID
        ) AnalyticsEventType.ADAPTER.encodeWithTag(writer, 1,
            value.event_type)
        if (value.reader_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.reader_uuid)
        if (value.instant != null) InstantPb.ADAPTER.encodeWithTag(writer, 3, value.instant)
        tagsAdapter.encodeWithTag(writer, 4, value.tags)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills from the end, so the steps run in reverse order to produce the
      // same byte layout as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: AnalyticsEvent) {
        writer.writeBytes(value.unknownFields)
        tagsAdapter.encodeWithTag(writer, 4, value.tags)
        if (value.instant != null) InstantPb.ADAPTER.encodeWithTag(writer, 3, value.instant)
        if (value.reader_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.reader_uuid)
        if (value.event_type !=
            AnalyticsEventType.ANALYTICS_EVENT_TYPE_INVALID
        ) AnalyticsEventType.ADAPTER.encodeWithTag(writer, 1,
            value.event_type)
      }

      // Starts from proto3 defaults, so any field absent from the input stays at its default.
      override fun decode(reader: ProtoReader): AnalyticsEvent {
        var event_type = AnalyticsEventType.ANALYTICS_EVENT_TYPE_INVALID
        var reader_uuid = ""
        var instant: InstantPb? = null
        val tags = mutableMapOf<String, String>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // An enum number this code does not know is kept as a VARINT unknown field instead of
            // failing, and event_type keeps its earlier value.
            1 -> try {
              event_type = AnalyticsEventType.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            // If a tag appears more than once, the last value read wins.
            2 -> reader_uuid = ProtoAdapter.STRING.decode(reader)
            3 -> instant = InstantPb.ADAPTER.decode(reader)
            // Each tag-4 record carries one map entry, so entries accumulate; a repeated key keeps
            // the later value.
            4 -> tags.putAll(tagsAdapter.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return AnalyticsEvent(
          event_type = event_type,
          reader_uuid = reader_uuid,
          instant = instant,
          tags = tags,
          unknownFields = unknownFields
        )
      }

      // Only instant is redacted through its own adapter, and unknown bytes are dropped;
      // event_type, reader_uuid and tags are kept unchanged.
      override fun redact(value: AnalyticsEvent): AnalyticsEvent = value.copy(
        instant = value.instant?.let(InstantPb.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
