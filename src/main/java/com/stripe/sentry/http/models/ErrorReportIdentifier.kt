package com.stripe.sentry.http.models

import kotlinx.serialization.Serializable

/**
 * Represents a unique identifier assigned to an error report.
 */
@Serializable
data class ErrorReportIdentifier(val id: String)
