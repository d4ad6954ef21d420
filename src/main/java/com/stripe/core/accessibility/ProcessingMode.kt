/*
 * Lists the two ways a spoken instructional message is processed.
 */
package com.stripe.core.accessibility

enum class ProcessingMode {
    Assertive,
    Polite,
}
