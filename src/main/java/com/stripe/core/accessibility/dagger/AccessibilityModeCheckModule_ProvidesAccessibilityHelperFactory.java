/*
 * Dagger factory that gets the accessibility mode check from a module instance it is given, unlike
 * factories that call a static module INSTANCE.
 */
package com.stripe.core.accessibility.dagger;

import com.stripe.core.accessibility.AccessibilityModeCheck;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AccessibilityModeCheckModule_ProvidesAccessibilityHelperFactory implements Factory<AccessibilityModeCheck> {
  /**
   * The module is held as an instance because its provide method is called on it; each get call
   * invokes that method again.
   */
  private final AccessibilityModeCheckModule module;

  public AccessibilityModeCheckModule_ProvidesAccessibilityHelperFactory(
      AccessibilityModeCheckModule module) {
      this.module = module;
  }

  @Override
  public AccessibilityModeCheck get() {
    return providesAccessibilityHelper(module);
  }

  public static AccessibilityModeCheckModule_ProvidesAccessibilityHelperFactory create(
      AccessibilityModeCheckModule module) {
    return new AccessibilityModeCheckModule_ProvidesAccessibilityHelperFactory(module);
  }

  public static AccessibilityModeCheck providesAccessibilityHelper(
      AccessibilityModeCheckModule instance) {
    // Throws if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.providesAccessibilityHelper());
  }
}
