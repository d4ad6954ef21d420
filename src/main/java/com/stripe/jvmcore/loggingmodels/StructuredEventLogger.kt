/*
 * Contract for emitting a structured event under a logger name; the level defaults to INFO, and
 * the search indices stay unchanged unless a reducer rewrites them.
 */
package com.stripe.jvmcore.loggingmodels

import com.stripe.proto.terminal.clientlogger.pub.SearchIndices
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.EventData
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.Metadata

interface StructuredEventLogger {
    fun log(
        event: EventData,
        loggerName: String,
        level: Metadata.Level = Metadata.Level.INFO,
        searchIndicesReducer: (SearchIndices) -> SearchIndices = { it },
    )
}
