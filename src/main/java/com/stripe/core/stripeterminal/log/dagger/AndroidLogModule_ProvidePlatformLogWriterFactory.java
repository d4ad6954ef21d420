/*
 * Hands out the PlatformLogWriter declared by AndroidLogModule. Because it needs no inputs, one
 * shared factory object serves every caller.
 */
package com.stripe.core.stripeterminal.log.dagger;

import com.stripe.jvmcore.logwriter.PlatformLogWriter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidLogModule_ProvidePlatformLogWriterFactory implements Factory<PlatformLogWriter> {
  @Override
  public PlatformLogWriter get() {
    return providePlatformLogWriter();
  }

  public static AndroidLogModule_ProvidePlatformLogWriterFactory create() {
    // The holder class is initialized on first access, so the shared factory is created lazily
    // and, by JVM class-initialization rules, only once.
    return InstanceHolder.INSTANCE;
  }

  public static PlatformLogWriter providePlatformLogWriter() {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers never receive null.
    return Preconditions.checkNotNullFromProvides(AndroidLogModule.INSTANCE.providePlatformLogWriter());
  }

  private static final class InstanceHolder {
    private static final AndroidLogModule_ProvidePlatformLogWriterFactory INSTANCE = new AndroidLogModule_ProvidePlatformLogWriterFactory();
  }
}
