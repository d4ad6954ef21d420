/*
 * Holds an installed language's code together with its version string.
 */
package com.stripe.core.accessibility

data class InstalledLocale(val code: String, val version: String)
