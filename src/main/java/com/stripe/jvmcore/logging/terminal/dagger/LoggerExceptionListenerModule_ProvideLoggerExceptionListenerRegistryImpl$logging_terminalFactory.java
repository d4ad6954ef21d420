/*
 * Builds the LoggerExceptionListenerRegistryImpl from a set of LoggerExceptionListener values by
 * delegating to LoggerExceptionListenerModule.INSTANCE. Each get() resolves the whole set from its
 * provider, then calls the static provider method. That method passes the set to the module and
 * rejects a null registry.
 */
package com.stripe.jvmcore.logging.terminal.dagger;

import com.stripe.jvmcore.logging.terminal.log.LoggerExceptionListenerRegistryImpl;
import com.stripe.jvmcore.loggingmodels.LoggerExceptionListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LoggerExceptionListenerModule_ProvideLoggerExceptionListenerRegistryImpl$logging_terminalFactory implements Factory<LoggerExceptionListenerRegistryImpl> {
  // Only the provider is held, and the set is fetched on each get(), so constructing the factory
  // does not build any listener.
  private final Provider<Set<LoggerExceptionListener>> listenersProvider;

  public LoggerExceptionListenerModule_ProvideLoggerExceptionListenerRegistryImpl$logging_terminalFactory(
      Provider<Set<LoggerExceptionListener>> listenersProvider) {
    this.listenersProvider = listenersProvider;
  }

  @Override
  public LoggerExceptionListenerRegistryImpl get() {
    return provideLoggerExceptionListenerRegistryImpl$logging_terminal(listenersProvider.get());
  }

  public static LoggerExceptionListenerModule_ProvideLoggerExceptionListenerRegistryImpl$logging_terminalFactory create(
      Provider<Set<LoggerExceptionListener>> listenersProvider) {
    return new LoggerExceptionListenerModule_ProvideLoggerExceptionListenerRegistryImpl$logging_terminalFactory(listenersProvider);
  }

  public static LoggerExceptionListenerRegistryImpl provideLoggerExceptionListenerRegistryImpl$logging_terminal(
      Set<LoggerExceptionListener> listeners) {
    // An empty listener set is passed through unchanged; only a null registry from the module
    // causes an exception here.
    return Preconditions.checkNotNullFromProvides(LoggerExceptionListenerModule.INSTANCE.provideLoggerExceptionListenerRegistryImpl$logging_terminal(listeners));
  }
}
