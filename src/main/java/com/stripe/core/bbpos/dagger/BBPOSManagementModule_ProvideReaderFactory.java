/*
 * Supplies the Reader binding by asking the stored module for it on every get(); no inputs are
 * needed beyond the module.
 */
package com.stripe.core.bbpos.dagger;

import com.stripe.core.hardware.Reader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BBPOSManagementModule_ProvideReaderFactory implements Factory<Reader> {
  private final BBPOSManagementModule module;

  public BBPOSManagementModule_ProvideReaderFactory(BBPOSManagementModule module) {
    this.module = module;
  }

  @Override
  public Reader get() {
    return provideReader(module);
  }

  public static BBPOSManagementModule_ProvideReaderFactory create(BBPOSManagementModule module) {
    return new BBPOSManagementModule_ProvideReaderFactory(module);
  }

  public static Reader provideReader(BBPOSManagementModule instance) {
    // A null Reader from the module raises a NullPointerException here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideReader());
  }
}
