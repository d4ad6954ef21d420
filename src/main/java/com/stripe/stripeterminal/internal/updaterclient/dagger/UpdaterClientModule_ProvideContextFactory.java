/*
 * Adapts the module's provideContext method to a Dagger Factory so the component can resolve the
 * Context lazily and cache it.
 */
package com.stripe.stripeterminal.internal.updaterclient.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UpdaterClientModule_ProvideContextFactory implements Factory<Context> {
  private final UpdaterClientModule module;

  public UpdaterClientModule_ProvideContextFactory(UpdaterClientModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static UpdaterClientModule_ProvideContextFactory create(UpdaterClientModule module) {
    return new UpdaterClientModule_ProvideContextFactory(module);
  }

  public static Context provideContext(UpdaterClientModule instance) {
    // A null Context from the module throws a NullPointerException here, so consumers never
    // receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideContext());
  }
}
