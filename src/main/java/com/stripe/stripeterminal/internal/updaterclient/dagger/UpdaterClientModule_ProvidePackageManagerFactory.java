/*
 * Adapts the module's providePackageManager method to a Dagger Factory, which the component caches
 * before handing the result to the updater controller.
 */
package com.stripe.stripeterminal.internal.updaterclient.dagger;

import android.content.pm.PackageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UpdaterClientModule_ProvidePackageManagerFactory implements Factory<PackageManager> {
  private final UpdaterClientModule module;

  public UpdaterClientModule_ProvidePackageManagerFactory(UpdaterClientModule module) {
    this.module = module;
  }

  @Override
  public PackageManager get() {
    return providePackageManager(module);
  }

  public static UpdaterClientModule_ProvidePackageManagerFactory create(UpdaterClientModule module)
      {
    return new UpdaterClientModule_ProvidePackageManagerFactory(module);
  }

  public static PackageManager providePackageManager(UpdaterClientModule instance) {
    // Rejects a null PackageManager from the module with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providePackageManager());
  }
}
