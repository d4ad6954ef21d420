package com.stripe.core.accessibility

/**
 * Represents the status of the accessibility service.
 */
enum class AccessibilityServiceStatus {
    /**
     * The accessibility service is connecting.
     */
    Connecting,

    /**
     * The accessibility service is connected.
     */
    Connected,

    /**
     * The accessibility service is disconnected.
     */
    Disconnected,

    /**
     * The accessibility service is not available.
     */
    NotAvailable,

    /**
     * The accessibility service is unable to connect.
     */
    UnableToConnect,
}
