/*
 * Supplies the Android ContentResolver to Dagger by asking the stored ApplicationModule on each
 * get(). The result is checked for null, and nothing is cached here.
 */
package com.stripe.core.dagger.modules;

import android.content.ContentResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideContentResolverFactory implements Factory<ContentResolver> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideContentResolverFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public ContentResolver get() {
    return provideContentResolver(module);
  }

  public static ApplicationModule_ProvideContentResolverFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideContentResolverFactory(module);
  }

  public static ContentResolver provideContentResolver(ApplicationModule instance) {
    // checkNotNullFromProvides throws if the module returns null, so consumers never receive a
    // null resolver from this factory.
    return Preconditions.checkNotNullFromProvides(instance.provideContentResolver());
  }
}
