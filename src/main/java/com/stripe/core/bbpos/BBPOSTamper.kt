/*
 * Represents reader tamper errors as a sealed exception hierarchy and turns a tamper error string
 * into the matching subtype. fromErrorMessage searches the message for the tamper pattern and maps
 * the captured tamper mode code to a subtype. Unlisted codes and messages with no match become
 * Unknown. Each subtype keeps the whole original message together with the code.
 */
package com.stripe.core.bbpos

import com.stripe.core.hardware.status.ReaderException

sealed class BBPOSTamper(errorMessage: String) : ReaderException(errorMessage) {

    abstract val code: String

    data class FirmwareIntegrityCheck(
        override val message: String,
        override val code: String
    ) : BBPOSTamper(message)

    data class ConfigIntegrityCheck(
        override val message: String,
        override val code: String
    ) : BBPOSTamper(message)

    data class KeyIntegrityCheck(
        override val message: String,
        override val code: String
    ) : BBPOSTamper(message)

    data class UnrecoverableTamper(
        override val message: String,
        override val code: String
    ) : BBPOSTamper(message)

    data class Unknown(
        override val message: String,
        override val code: String
    ) : BBPOSTamper(message)

    // E.g. "Tamper Mode : 02, Tamper Status : null, Tamper Time : null"
    companion object {
        /**
         * Each of the three fields may be the literal "null" or a run of digits, and find matches
         * anywhere in the message.
         */
        private val TAMPER_REGEX =
            "Tamper Mode : (null|[0-9]+), Tamper Status : (null|[0-9]+), Tamper Time : (null|[0-9]+)".toRegex()

        fun fromErrorMessage(errorMessage: String): BBPOSTamper =
            TAMPER_REGEX.find(errorMessage)?.let { matchResult ->
                val (tamperCode) = matchResult.destructured
                // Codes are compared as exact strings. "Tamper Mode : 02" gives KeyIntegrityCheck
                // with code "02", while "2" or "null" falls to Unknown. A message with no match
                // gets an empty code.
                when (tamperCode) {
                    // Firmware Integrity Check Error
                    "04" -> FirmwareIntegrityCheck(errorMessage, tamperCode)
                    // Key Integrity Check Error
                    "02" -> KeyIntegrityCheck(errorMessage, tamperCode)
                    // Config Integrity Check Error
                    "03", "05", "07" -> ConfigIntegrityCheck(errorMessage, tamperCode)
                    // Unrecoverable Tamper
                    "80" -> UnrecoverableTamper(errorMessage, tamperCode)
                    else -> Unknown(errorMessage, tamperCode)
                }
            } ?: Unknown(errorMessage, "")
    }
}
