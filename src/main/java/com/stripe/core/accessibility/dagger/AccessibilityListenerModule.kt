/*
 * Builds one singleton AccessibilityListenerRegistryImpl from the multibound set of
 * AccessibilityListenerWrapper contributions. It then exposes that same instance both as
 * AccessibilityListenerRegistry and as a single AccessibilityListenerWrapper.
 */
package com.stripe.core.accessibility.dagger

import com.stripe.core.accessibility.AccessibilityListenerRegistry
import com.stripe.core.accessibility.AccessibilityListenerRegistryImpl
import com.stripe.core.accessibility.api.AccessibilityListenerWrapper
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.multibindings.ElementsIntoSet
import javax.inject.Singleton

@Module(includes = [AccessibilityListenerModule.Bindings::class])
object AccessibilityListenerModule {
    /**
     * This adds no elements, but it declares the set binding, so injecting
     * Set<AccessibilityListenerWrapper> still resolves when no other module contributes listeners.
     */
    @Provides
    @ElementsIntoSet
    internal fun providesAccessibilityListenerSet(): Set<@JvmSuppressWildcards AccessibilityListenerWrapper> =
        emptySet()

    @Provides
    @Singleton
    internal fun provideAccessibilityListenerRegistry(
        listeners: Set<@JvmSuppressWildcards AccessibilityListenerWrapper>
    ): AccessibilityListenerRegistryImpl = AccessibilityListenerRegistryImpl(listeners)

    @Module
    abstract class Bindings {
        @Binds
        internal abstract fun bindRegistryAsRegistry(
            registry: AccessibilityListenerRegistryImpl
        ): AccessibilityListenerRegistry

        // Anyone who injects a lone AccessibilityListenerWrapper receives the singleton registry
        // itself, not any member of the set.
        @Binds
        internal abstract fun bindRegistryAsMainWrapper(
            registry: AccessibilityListenerRegistryImpl
        ): AccessibilityListenerWrapper
    }
}
