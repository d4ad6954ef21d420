package com.stripe.sentry.http

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Support method for a [ErrorReporter] instance to register itself as an uncaught exception handler, so error
 * reports are sent automatically for unhandled exceptions thrown on the current thread.
 *
 * This method registers an exception handler that sends a report for unhandled exception and delegates to any previously registered exception
 * handlers for the same thread, or the previously registered global exception handler if one cannot be found.
 */
fun ErrorReporter.registerAsUncaughtExceptionHandler() {
    // Keep a reference to the current exception handler for the current thread if one exists.
    val currentExceptionHandler =
        Thread.currentThread().uncaughtExceptionHandler ?: Thread.getDefaultUncaughtExceptionHandler()
        // if there's no existing uncaught exception handler on the thread or the global context, we
        // default to printing the stack trace to standard error to mimic the behaviour of the
        // default uncaught exception handler.
        ?: Thread.UncaughtExceptionHandler { _, exception -> exception.printStackTrace() }

    // Only the current thread's handler is replaced; other threads and the global default stay
    // unchanged. Calling this twice wraps the first wrapper, so each exception is reported twice.
    Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { thread, exception ->
        blockingReportError(exception, false)
        // The report is sent before delegating, so the previous handler still runs afterwards with
        // the same thread and exception.
        currentExceptionHandler.uncaughtException(thread, exception)
    }
}

/**
 * Support method for a [ErrorReporter] instance to act as an exception handler for a [CoroutineScope].
 *
 * This method constructs an exception handler that sends a report for all exceptions.
 */
fun ErrorReporter.toCoroutineExceptionHandler(): CoroutineExceptionHandler {
    // Keyed by CoroutineExceptionHandler, so adding this to a context replaces any other exception
    // handler already there.
    return object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Nothing is delegated here, so after reporting the exception is not printed or passed
            // to another handler.
            blockingReportError(exception, false)
        }
    }
}
