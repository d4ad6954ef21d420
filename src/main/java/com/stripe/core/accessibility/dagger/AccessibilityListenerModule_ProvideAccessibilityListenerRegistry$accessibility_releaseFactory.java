/*
 * Dagger factory that builds the accessibility listener registry. Each get call pulls the listener
 * set from its provider and passes it to the module's provide method, and a null result is
 * rejected.
 */
package com.stripe.core.accessibility.dagger;

import com.stripe.core.accessibility.AccessibilityListenerRegistry;
import com.stripe.core.accessibility.api.AccessibilityListenerWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

public final class AccessibilityListenerModule_ProvideAccessibilityListenerRegistry$accessibility_releaseFactory implements Factory<AccessibilityListenerRegistry> {
  /**
   * The provider is read on each get call, not at construction.
   */
  private final Provider<Set<AccessibilityListenerWrapper>> listenersProvider;

  public AccessibilityListenerModule_ProvideAccessibilityListenerRegistry$accessibility_releaseFactory(
      Provider<Set<AccessibilityListenerWrapper>> listenersProvider) {
    this.listenersProvider = listenersProvider;
  }

  @Override
  public AccessibilityListenerRegistry get() {
    return provideAccessibilityListenerRegistry$accessibility_release(listenersProvider.get());
  }

  /**
   * Static entry point with the same effect as the constructor; it stores the provider without
   * calling it.
   */
  public static AccessibilityListenerModule_ProvideAccessibilityListenerRegistry$accessibility_releaseFactory create(
      Provider<Set<AccessibilityListenerWrapper>> listenersProvider) {
    return new AccessibilityListenerModule_ProvideAccessibilityListenerRegistry$accessibility_releaseFactory(listenersProvider);
  }

  public static AccessibilityListenerRegistry provideAccessibilityListenerRegistry$accessibility_release(
      Set<AccessibilityListenerWrapper> listeners) {
    // checkNotNullFromProvides throws if the module returns null, so callers never receive a null
    // registry.
    return Preconditions.checkNotNullFromProvides(AccessibilityListenerModule.INSTANCE.provideAccessibilityListenerRegistry$accessibility_release(listeners));
  }
}
