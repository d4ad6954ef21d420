/*
 * Dagger factory that supplies the set of accessibility listener wrappers from the module
 * singleton. It takes no dependencies, so one shared factory instance serves every create call.
 */
package com.stripe.core.accessibility.dagger;

import com.stripe.core.accessibility.api.AccessibilityListenerWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

public final class AccessibilityListenerModule_ProvidesAccessibilityListenerSet$accessibility_releaseFactory implements Factory<Set<AccessibilityListenerWrapper>> {
  @Override
  public Set<AccessibilityListenerWrapper> get() {
    return providesAccessibilityListenerSet$accessibility_release();
  }

  public static AccessibilityListenerModule_ProvidesAccessibilityListenerSet$accessibility_releaseFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static Set<AccessibilityListenerWrapper> providesAccessibilityListenerSet$accessibility_release(
      ) {
    // A null set from the module raises an exception here instead of reaching consumers.
    return Preconditions.checkNotNullFromProvides(AccessibilityListenerModule.INSTANCE.providesAccessibilityListenerSet$accessibility_release());
  }

  /**
   * Lazy holder: the JVM initialises this nested class, and so builds the shared instance, only
   * when create first touches it.
   */
  private static final class InstanceHolder {
    private static final AccessibilityListenerModule_ProvidesAccessibilityListenerSet$accessibility_releaseFactory INSTANCE = new AccessibilityListenerModule_ProvidesAccessibilityListenerSet$accessibility_releaseFactory();
  }
}
