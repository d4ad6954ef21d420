/*
 * Holds one timed event inside a span and renders it as three different span-point protobuf
 * messages, each carrying the same offset, event name and elapsed time.
 */
package com.stripe.jvmcore.loggingmodels

import com.stripe.proto.api.gator.ReportedSpanPb
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.LegacyTraceData

data class MeterPoint(
    val eventName: String,
    override val offsetMs: Int,
    val elapsedMs: Long
) : SpanPoint {
    @Deprecated("Deprecated data type. Should be migrated to clientlogger")
    override fun toGatorProto() = ReportedSpanPb.SpanPointPb(
        offset_ms = this.offsetMs,
        meter_point = ReportedSpanPb.SpanPointPb.MeterPoint(
            event_name = this.eventName,
            elapsed_ms = this.elapsedMs,
        ),
    )

    /**
     * Builds the same fields into the client-logger ReportedSpanPb type, named by full path
     * because the imported simple name means the gator type.
     */
    override fun toClientLoggerProto() = com.stripe.proto.terminal.clientlogger.pub.api.ReportedSpanPb.SpanPointPb(
        offset_ms = this.offsetMs,
        meter_point = com.stripe.proto.terminal.clientlogger.pub.api.ReportedSpanPb.SpanPointPb.MeterPoint(
            event_name = this.eventName,
            elapsed_ms = this.elapsedMs,
        ),
    )

    override fun toLegacyTraceProto() = LegacyTraceData.SpanPointPb(
        offset_ms = this.offsetMs,
        meter_point = LegacyTraceData.SpanPointPb.MeterPoint(
            event_name = this.eventName,
            elapsed_ms = this.elapsedMs,
        ),
    )

    /**
     * Orders points by offset only, so two points with equal offsets compare as 0 even when their
     * other fields differ.
     */
    override fun compareTo(other: SpanPoint): Int = this.offsetMs.compareTo(other.offsetMs)
}
