/*
 * Supplies the files-directory File to Dagger by calling the stored ApplicationModule on each
 * get(), rejecting a null result; nothing is cached here.
 */
package com.stripe.core.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

public final class ApplicationModule_ProvideFilesDirectoryFactory implements Factory<File> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideFilesDirectoryFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public File get() {
    return provideFilesDirectory(module);
  }

  public static ApplicationModule_ProvideFilesDirectoryFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideFilesDirectoryFactory(module);
  }

  public static File provideFilesDirectory(ApplicationModule instance) {
    // A null File from the module fails at this check instead of later in code that uses the
    // directory.
    return Preconditions.checkNotNullFromProvides(instance.provideFilesDirectory());
  }
}
