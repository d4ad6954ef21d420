/*
 * Models a log of command and response exchanges as proto3 messages that the Wire runtime can
 * encode, decode, compare and redact. SmartcardLogPb holds two identifier strings, an optional
 * timestamp and an ordered list of CommandResponsePb entries, each of which carries a type, a
 * command string, a response string and two optional timestamps. Instances are immutable: changes
 * go through newBuilder() and Builder.build(), or through copy(), and each constructor path ends
 * in the same primary constructor. All binary format work lives in the companion ADAPTER objects,
 * and the outer adapter hands each list element to CommandResponsePb.ADAPTER. Tags that decode
 * does not recognise are kept in unknownFields and written back out on encode.
 */
package com.stripe.proto.model.trace

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import com.squareup.wire.internal.checkElementsNotNull
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import com.stripe.proto.model.common.InstantPb
import okio.ByteString

/**
 * Top-level message with tags 1 to 4. The defaults "" and null are the proto3 identity values,
 * which the adapter leaves off the wire.
 */
class SmartcardLogPb(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "testCaseId",
    schemaIndex = 0,
  )
  @JvmField
  val test_case_id: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "projectId",
    schemaIndex = 1,
  )
  @JvmField
  val project_id: String = "",
  @field:WireField(
    tag = 3,
    adapter = "com.stripe.proto.model.common.InstantPb#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2,
  )
  @JvmField
  val datetime: InstantPb? = null,
  command_response: List<CommandResponsePb> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SmartcardLogPb, SmartcardLogPb.Builder>(ADAPTER, unknownFields) {
  /**
   * The list is declared in the body rather than in the constructor so that the constructor
   * argument passes through immutableCopyOf, under the name command_response, before it is
   * exposed.
   */
  @field:WireField(
    tag = 4,
    adapter = "com.stripe.proto.model.trace.SmartcardLogPb${'$'}CommandResponsePb#ADAPTER",
    label = WireField.Label.REPEATED,
    jsonName = "commandResponse",
    schemaIndex = 3,
  )
  @JvmField
  val command_response: List<CommandResponsePb> = immutableCopyOf("command_response",
      command_response)

  /**
   * Copies every field and the unknown bytes, so calling build() on an unmodified builder yields a
   * message equal to this one.
   */
  override fun newBuilder(): Builder = Builder().also {
    it.test_case_id = test_case_id
    it.project_id = project_id
    it.datetime = datetime
    it.command_response = command_response
    it.addUnknownFields(unknownFields)
  }

  /**
   * unknownFields takes part in equality. Two messages with the same known fields but different
   * unrecognised bytes are therefore not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SmartcardLogPb) return false
    if (unknownFields != other.unknownFields) return false
    if (test_case_id != other.test_case_id) return false
    if (project_id != other.project_id) return false
    if (datetime != other.datetime) return false
    if (command_response != other.command_response) return false
    return true
  }

  /**
   * The result is cached in the inherited hashCode field, and 0 means "not computed yet". A
   * message whose hash really is 0 is recomputed on every call. Each step multiplies by 37 and
   * adds the next field's hash, and a null datetime adds 0.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + test_case_id.hashCode()
      result = result * 37 + project_id.hashCode()
      result = result * 37 + (datetime?.hashCode() ?: 0)
      result = result * 37 + command_response.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * Both strings always appear, while datetime is left out when null and the list when empty. For
   * example, test_case_id "t1" with every other field at its default prints
   * SmartcardLogPb{test_case_id=t1, project_id=}.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """test_case_id=${sanitize(test_case_id)}"""
    result += """project_id=${sanitize(project_id)}"""
    if (datetime != null) result += """datetime=$datetime"""
    if (command_response.isNotEmpty()) result += """command_response=$command_response"""
    return result.joinToString(prefix = "SmartcardLogPb{", separator = ", ", postfix = "}")
  }

  /**
   * Goes through the primary constructor, so a replacement list is passed through immutableCopyOf
   * like any other.
   */
  fun copy(
    test_case_id: String = this.test_case_id,
    project_id: String = this.project_id,
    datetime: InstantPb? = this.datetime,
    command_response: List<CommandResponsePb> = this.command_response,
    unknownFields: ByteString = this.unknownFields,
  ): SmartcardLogPb = SmartcardLogPb(test_case_id, project_id, datetime, command_response,
      unknownFields)

  /**
   * Mutable staging object with the same defaults as the message. build() attaches whatever
   * unknown bytes were added through addUnknownFields.
   */
  class Builder : Message.Builder<SmartcardLogPb, Builder>() {
    @JvmField
    var test_case_id: String = ""

    @JvmField
    var project_id: String = ""

    @JvmField
    var datetime: InstantPb? = null

    @JvmField
    var command_response: List<CommandResponsePb> = listOf()

    fun test_case_id(test_case_id: String): Builder = apply {
      this.test_case_id = test_case_id
    }

    fun project_id(project_id: String): Builder = apply {
      this.project_id = project_id
    }

    fun datetime(datetime: InstantPb?): Builder = apply {
      this.datetime = datetime
    }

    fun command_response(command_response: List<CommandResponsePb>): Builder = apply {
      // Rejects a list that contains null. Assigning the public field directly skips this check.
      checkElementsNotNull(command_response)
      this.command_response = command_response
    }

    override fun build(): SmartcardLogPb = SmartcardLogPb(
      test_case_id = test_case_id,
      project_id = project_id,
      datetime = datetime,
      command_response = command_response,
      unknownFields = buildUnknownFields()
    )
  }

  /**
   * One recorded exchange. type defaults to BYTES, whose number is 0, so a BYTES entry writes no
   * tag 1 at all.
   */
  class CommandResponsePb(
    @field:WireField(
      tag = 1,
      adapter =
          "com.stripe.proto.model.trace.SmartcardLogPb${'$'}CommandResponsePb${'$'}CommandResponseType#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 0,
    )
    @JvmField
    val type: CommandResponseType = CommandResponseType.BYTES,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 1,
    )
    @JvmField
    val command: String = "",
    @field:WireField(
      tag = 3,
      adapter = "com.stripe.proto.model.common.InstantPb#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "commandTimestamp",
      schemaIndex = 2,
    )
    @JvmField
    val command_timestamp: InstantPb? = null,
    @field:WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 3,
    )
    @JvmField
    val response: String = "",
    @field:WireField(
      tag = 5,
      adapter = "com.stripe.proto.model.common.InstantPb#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "responseTimestamp",
      schemaIndex = 4,
    )
    @JvmField
    val response_timestamp: InstantPb? = null,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : Message<CommandResponsePb, CommandResponsePb.Builder>(ADAPTER, unknownFields) {
    /**
     * Carries all five fields and the unknown bytes into the builder so that a round trip keeps
     * them.
     */
    override fun newBuilder(): Builder = Builder().also {
      it.type = type
      it.command = command
      it.command_timestamp = command_timestamp
      it.response = response
      it.response_timestamp = response_timestamp
      it.addUnknownFields(unknownFields)
    }

    /**
     * Unknown bytes are compared first, followed by the fields in tag order.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is CommandResponsePb) return false
      if (unknownFields != other.unknownFields) return false
      if (type != other.type) return false
      if (command != other.command) return false
      if (command_timestamp != other.command_timestamp) return false
      if (response != other.response) return false
      if (response_timestamp != other.response_timestamp) return false
      return true
    }

    /**
     * Uses the same cached, multiply-by-37 scheme as the outer message, and each null timestamp
     * contributes 0.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + type.hashCode()
        result = result * 37 + command.hashCode()
        result = result * 37 + (command_timestamp?.hashCode() ?: 0)
        result = result * 37 + response.hashCode()
        result = result * 37 + (response_timestamp?.hashCode() ?: 0)
        hashCode = result
      }
      return result
    }

    /**
     * type, command and response are always printed, even at their defaults, while each timestamp
     * appears only when it is non-null.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += """type=$type"""
      result += """command=${sanitize(command)}"""
      if (command_timestamp != null) result += """command_timestamp=$command_timestamp"""
      result += """response=${sanitize(response)}"""
      if (response_timestamp != null) result += """response_timestamp=$response_timestamp"""
      return result.joinToString(prefix = "CommandResponsePb{", separator = ", ", postfix = "}")
    }

    fun copy(
      type: CommandResponseType = this.type,
      command: String = this.command,
      command_timestamp: InstantPb? = this.command_timestamp,
      response: String = this.response,
      response_timestamp: InstantPb? = this.response_timestamp,
      unknownFields: ByteString = this.unknownFields,
    ): CommandResponsePb = CommandResponsePb(type, command, command_timestamp, response,
        response_timestamp, unknownFields)

    /**
     * None of these setters validates its argument. Every value is stored as given.
     */
    class Builder : Message.Builder<CommandResponsePb, Builder>() {
      @JvmField
      var type: CommandResponseType = CommandResponseType.BYTES

      @JvmField
      var command: String = ""

      @JvmField
      var command_timestamp: InstantPb? = null

      @JvmField
      var response: String = ""

      @JvmField
      var response_timestamp: InstantPb? = null

      fun type(type: CommandResponseType): Builder = apply {
        this.type = type
      }

      fun command(command: String): Builder = apply {
        this.command = command
      }

      fun command_timestamp(command_timestamp: InstantPb?): Builder = apply {
        this.command_timestamp = command_timestamp
      }

      fun response(response: String): Builder = apply {
        this.response = response
      }

      fun response_timestamp(response_timestamp: InstantPb?): Builder = apply {
        this.response_timestamp = response_timestamp
      }

      override fun build(): CommandResponsePb = CommandResponsePb(
        type = type,
        command = command,
        command_timestamp = command_timestamp,
        response = response,
        response_timestamp = response_timestamp,
        unknownFields = buildUnknownFields()
      )
    }

    /**
     * Wire enum whose numbers are the values written to the wire. BYTES is 0 and is therefore the
     * proto3 default.
     */
    enum class CommandResponseType(
      override val value: Int,
    ) : WireEnum {
      BYTES(0),

      EVENT(1),
      ;

      companion object {
        /**
         * BYTES is passed to EnumAdapter as the identity value. Numbers that fromValue cannot map
         * make this adapter raise EnumConstantNotFoundException, which decode catches for tag 1.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<CommandResponseType> = object :
            EnumAdapter<CommandResponseType>(CommandResponseType::class, PROTO_3, BYTES) {
          override fun fromValue(`value`: Int): CommandResponseType? =
              CommandResponseType.fromValue(value)
        }

        @JvmStatic
        fun fromValue(`value`: Int): CommandResponseType? = when (value) {
          0 -> BYTES
          1 -> EVENT
          else -> null
        }
      }
    }

    companion object {
      /**
       * Adapter for a single entry. Entries are length-delimited, so the outer message can embed
       * them under tag 4.
       */
      @JvmField
      val ADAPTER: ProtoAdapter<CommandResponsePb> = object : ProtoAdapter<CommandResponsePb>(
        FieldEncoding.LENGTH_DELIMITED,
        CommandResponsePb::class,
        "type.googleapis.com/com.stripe.proto.model.trace.SmartcardLogPb.CommandResponsePb",
        PROTO_3,
        null,
        "uppsala/src/main/proto/com/stripe/proto/model/trace/smartcard_log_model.proto"
      ) {
        // This must apply exactly the same skip conditions as encode, or the size computed ahead
        // of time will not match the bytes written. Timestamps are passed even when null, because
        // encodedSizeWithTag counts 0 for a null value.
        override fun encodedSize(`value`: CommandResponsePb): Int {
          var size = value.unknownFields.size
          if (value.type != CommandResponseType.BYTES) size +=
              CommandResponseType.ADAPTER.encodedSizeWithTag(1, value.type)
          if (value.command != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.command)
          size += InstantPb.ADAPTER.encodedSizeWithTag(3, value.command_timestamp)
          if (value.response != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4,
              value.response)
          size += InstantPb.ADAPTER.encodedSizeWithTag(5, value.response_timestamp)
          return size
        }

        // Writes tags in ascending order 1 to 5 and appends the preserved unknown bytes last.
        override fun encode(writer: ProtoWriter, `value`: CommandResponsePb) {
          if (value.type != CommandResponseType.BYTES) CommandResponseType.ADAPTER.encodeWithTag(
              writer, 1, value.type)
          if (value.command != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.command)
          InstantPb.ADAPTER.encodeWithTag(writer, 3, value.command_timestamp)
          if (value.response != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.response)
          InstantPb.ADAPTER.encodeWithTag(writer, 5, value.response_timestamp)
          writer.writeBytes(value.unknownFields)
        }

        // ReverseProtoWriter builds its output from the end backwards, so the calls run in the
        // opposite order: unknown bytes first, then tags 5 down to 1. This makes the final byte
        // layout the same as the forward encoder's.
        override fun encode(writer: ReverseProtoWriter, `value`: CommandResponsePb) {
          writer.writeBytes(value.unknownFields)
          InstantPb.ADAPTER.encodeWithTag(writer, 5, value.response_timestamp)
          if (value.response != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.response)
          InstantPb.ADAPTER.encodeWithTag(writer, 3, value.command_timestamp)
          if (value.command != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.command)
          if (value.type != CommandResponseType.BYTES) CommandResponseType.ADAPTER.encodeWithTag(
              writer, 1, value.type)
        }

        // Every local starts at its default, so a field missing from the input keeps that default.
        // If a scalar tag appears more than once, the last value read wins.
        override fun decode(reader: ProtoReader): CommandResponsePb {
          var type: CommandResponseType = CommandResponseType.BYTES
          var command: String = ""
          var command_timestamp: InstantPb? = null
          var response: String = ""
          var response_timestamp: InstantPb? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // An enum number this code does not know is kept rather than failing the decode. For
              // example, tag 1 with value 5 leaves type at BYTES (or at any earlier value) and
              // stores tag 1 as varint 5 in unknownFields, and encode then writes it back.
              1 -> try {
                type = CommandResponseType.ADAPTER.decode(reader)
              } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
              }
              2 -> command = ProtoAdapter.STRING.decode(reader)
              3 -> command_timestamp = InstantPb.ADAPTER.decode(reader)
              4 -> response = ProtoAdapter.STRING.decode(reader)
              5 -> response_timestamp = InstantPb.ADAPTER.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return CommandResponsePb(
            type = type,
            command = command,
            command_timestamp = command_timestamp,
            response = response,
            response_timestamp = response_timestamp,
            unknownFields = unknownFields
          )
        }

        // Only the timestamps are redacted, through InstantPb's own adapter, and unknown bytes are
        // dropped. command, response and type are kept as they are.
        override fun redact(`value`: CommandResponsePb): CommandResponsePb = value.copy(
          command_timestamp = value.command_timestamp?.let(InstantPb.ADAPTER::redact),
          response_timestamp = value.response_timestamp?.let(InstantPb.ADAPTER::redact),
          unknownFields = ByteString.EMPTY
        )
      }

      private const val serialVersionUID: Long = 0L

      /**
       * Lets callers build an entry in DSL style, for example CommandResponsePb.build { command =
       * "x" }, which applies the block to a fresh Builder and then calls build().
       */
      inline fun build(body: Builder.() -> Unit): CommandResponsePb =
          Builder().apply(body).build()
    }
  }

  companion object {
    /**
     * Adapter for the whole log. It uses the same type URL scheme as the nested entry adapter.
     */
    @JvmField
    val ADAPTER: ProtoAdapter<SmartcardLogPb> = object : ProtoAdapter<SmartcardLogPb>(
      FieldEncoding.LENGTH_DELIMITED,
      SmartcardLogPb::class,
      "type.googleapis.com/com.stripe.proto.model.trace.SmartcardLogPb",
      PROTO_3,
      null,
      "uppsala/src/main/proto/com/stripe/proto/model/trace/smartcard_log_model.proto"
    ) {
      // The list is sized through asRepeated(), which counts one tag-4 length-delimited record per
      // element. An empty list adds 0, and a null datetime adds 0 as well.
      override fun encodedSize(`value`: SmartcardLogPb): Int {
        var size = value.unknownFields.size
        if (value.test_case_id != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(1, value.test_case_id)
        if (value.project_id != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(2, value.project_id)
        size += InstantPb.ADAPTER.encodedSizeWithTag(3, value.datetime)
        size += CommandResponsePb.ADAPTER.asRepeated().encodedSizeWithTag(4, value.command_response)
        return size
      }

      // Writes tags 1 to 4 in order. Each list element becomes its own tag-4 record, followed by
      // the unknown bytes.
      override fun encode(writer: ProtoWriter, `value`: SmartcardLogPb) {
        if (value.test_case_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.test_case_id)
        if (value.project_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.project_id)
        InstantPb.ADAPTER.encodeWithTag(writer, 3, value.datetime)
        CommandResponsePb.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.command_response)
        writer.writeBytes(value.unknownFields)
      }

      // Mirrors the forward encoder in reverse, starting with the unknown bytes and the list, so
      // that the output bytes match.
      override fun encode(writer: ReverseProtoWriter, `value`: SmartcardLogPb) {
        writer.writeBytes(value.unknownFields)
        CommandResponsePb.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.command_response)
        InstantPb.ADAPTER.encodeWithTag(writer, 3, value.datetime)
        if (value.project_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.project_id)
        if (value.test_case_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.test_case_id)
      }

      // The list is collected in a mutable list while decoding and is passed through
      // immutableCopyOf when the constructor runs.
      override fun decode(reader: ProtoReader): SmartcardLogPb {
        var test_case_id: String = ""
        var project_id: String = ""
        var datetime: InstantPb? = null
        val command_response = mutableListOf<CommandResponsePb>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> test_case_id = ProtoAdapter.STRING.decode(reader)
            2 -> project_id = ProtoAdapter.STRING.decode(reader)
            3 -> datetime = InstantPb.ADAPTER.decode(reader)
            // Each tag-4 occurrence appends one entry, decoded by the nested adapter. Three tag-4
            // records in the input therefore yield a three-element list in input order.
            4 -> command_response.add(CommandResponsePb.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return SmartcardLogPb(
          test_case_id = test_case_id,
          project_id = project_id,
          datetime = datetime,
          command_response = command_response,
          unknownFields = unknownFields
        )
      }

      // Redacts every entry with CommandResponsePb.ADAPTER and the timestamp with InstantPb's
      // adapter, and drops the unknown bytes. The two identifier strings are left unchanged.
      override fun redact(`value`: SmartcardLogPb): SmartcardLogPb = value.copy(
        datetime = value.datetime?.let(InstantPb.ADAPTER::redact),
        command_response = value.command_response.redactElements(CommandResponsePb.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L

    /**
     * DSL entry point for the outer message, for example SmartcardLogPb.build { test_case_id =
     * "t1" }.
     */
    inline fun build(body: Builder.() -> Unit): SmartcardLogPb = Builder().apply(body).build()
  }
}
