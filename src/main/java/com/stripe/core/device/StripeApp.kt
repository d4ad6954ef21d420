/*
 * Maps the two app package names to enum entries and back.
 */
package com.stripe.core.device

enum class StripeApp(val packageName: String) {
    Reader("com.stripe.reader"),
    Updater("com.stripe.updater");

    companion object {
        fun fromPackageName(packageName: String): StripeApp? {
            // Returns null for any package name that matches no entry.
            return StripeApp.entries.find { it.packageName == packageName }
        }
    }
}
