/*
 * Supplies the DefaultActiveLocationConfigRepository from ActiveLocationConfigModule's companion
 * through a factory that has no dependencies and no state. create() always returns one shared
 * factory. Both get() and the static provider method call the companion on each use, so whether
 * repositories are reused depends on the companion, not on this class.
 */
package com.stripe.jvmcore.device.dagger;

import com.stripe.jvmcore.device.DefaultActiveLocationConfigRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ActiveLocationConfigModule_Companion_ProvideDefaultActiveLocationConfigRepository$deviceFactory implements Factory<DefaultActiveLocationConfigRepository> {
  @Override
  public DefaultActiveLocationConfigRepository get() {
    return provideDefaultActiveLocationConfigRepository$device();
  }

  public static ActiveLocationConfigModule_Companion_ProvideDefaultActiveLocationConfigRepository$deviceFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static DefaultActiveLocationConfigRepository provideDefaultActiveLocationConfigRepository$device(
      ) {
    return Preconditions.checkNotNullFromProvides(ActiveLocationConfigModule.Companion.provideDefaultActiveLocationConfigRepository$device());
  }

  // The holder class is initialized on its first access from create(), so the single factory
  // instance is built lazily and only once.
  private static final class InstanceHolder {
    private static final ActiveLocationConfigModule_Companion_ProvideDefaultActiveLocationConfigRepository$deviceFactory INSTANCE = new ActiveLocationConfigModule_Companion_ProvideDefaultActiveLocationConfigRepository$deviceFactory();
  }
}
