/*
 * Callback contract for an OutOfMemoryError raised while handling a named file.
 */
package com.stripe.jvmcore.loggingmodels

interface LoggerExceptionListener {

    fun onFileOutOfMemoryError(fileName: String, outOfMemoryError: OutOfMemoryError)
}
