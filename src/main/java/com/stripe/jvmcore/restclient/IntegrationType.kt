/*
 * Enumerates the integration types a transaction repository can be set to.
 */
package com.stripe.jvmcore.restclient

enum class IntegrationType {
    LOCAL_POS,

    SERVER_DRIVEN,
}
