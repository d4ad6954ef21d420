/*
 * Fans each accessibility event out to a set of listener wrappers while acting as one itself. A
 * read-write lock guards the set: register and unregister take the write lock, and each event
 * copies the set under the read lock, then calls the listeners outside it.
 */
package com.stripe.core.accessibility

import com.stripe.core.accessibility.api.AccessibilityListenerWrapper
import java.util.concurrent.locks.ReentrantReadWriteLock

class AccessibilityListenerRegistryImpl(listeners: Set<AccessibilityListenerWrapper> = emptySet()) :
    AccessibilityListenerWrapper,
    AccessibilityListenerRegistry {
    private val lock = ReentrantReadWriteLock()
    /**
     * Copy of the constructor set, so later changes to the caller's set don't reach the registry.
     */
    private val listeners = listeners.toMutableSet()

    private inline fun withWriteLock(block: () -> Unit) {
        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            block()
        } finally {
            writeLock.unlock()
        }
    }

    private inline fun withReadLock(block: () -> Unit) {
        val readLock = lock.readLock()
        readLock.lock()
        try {
            block()
        } finally {
            readLock.unlock()
        }
    }

    override fun registerListener(listenerWrapper: AccessibilityListenerWrapper) {
        withWriteLock {
            // Set semantics: registering an equal wrapper twice keeps one entry, so it is notified
            // once.
            listeners.add(listenerWrapper)
        }
    }

    override fun unregisterListener(listenerWrapper: AccessibilityListenerWrapper) {
        withWriteLock {
            listeners.remove(listenerWrapper)
        }
    }

    private fun notifyAll(callback: (wrapper: AccessibilityListenerWrapper) -> Unit) {
        // Callbacks run on a snapshot outside the lock, so a listener may register or unregister
        // during dispatch without deadlocking on the write lock; such changes apply from the next
        // event.
        var snapshot: List<AccessibilityListenerWrapper> = emptyList()
        withReadLock {
            snapshot = listeners.toList()
        }
        for (wrapper in snapshot) {
            callback.invoke(wrapper)
        }
    }

    // AccessibilityListenerWrapper
    override fun onError(error: Error, errorMessage: String) {
        notifyAll { it.onError(error, errorMessage) }
    }

    override fun onHeadphoneSessionStarted() {
        notifyAll { it.onHeadphoneSessionStarted() }
    }

    override fun onHeadphoneSessionStopped() {
        notifyAll { it.onHeadphoneSessionStopped() }
    }

    override fun onSpeakerSessionStarted() {
        notifyAll { it.onSpeakerSessionStarted() }
    }

    override fun onSpeakerSessionStopped() {
        notifyAll { it.onSpeakerSessionStopped() }
    }
}
