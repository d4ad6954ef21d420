/*
 * Builds a ReaderManagementHandler for Dagger from five dependencies: an application coroutine
 * scope, a reactive listener, a reader management controller, a health logger builder and a logger
 * factory. The constructor stores one provider for each dependency. get() resolves all five and
 * passes them to the static provideReaderManagementHandler. That static method forwards them to
 * ReaderManagementModule.INSTANCE and returns its result only if it is not null. Callers that
 * already hold the five values can call the static method directly and skip the providers.
 */
package com.stripe.core.hardware.reactive.dagger;

import com.stripe.core.hardware.ReaderManagementController;
import com.stripe.core.hardware.reactive.management.ReactiveReaderManagementListener;
import com.stripe.core.hardware.reactive.management.ReaderManagementHandler;
import com.stripe.jvmcore.logging.HealthLoggerBuilder;
import com.stripe.jvmcore.logging.terminal.log.LoggerFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class ReaderManagementModule_ProvideReaderManagementHandlerFactory implements Factory<ReaderManagementHandler> {
  private final Provider<CoroutineScope> appScopeProvider;

  private final Provider<ReactiveReaderManagementListener> reactiveReaderManagementListenerProvider;

  private final Provider<ReaderManagementController> readerManagementControllerProvider;

  private final Provider<HealthLoggerBuilder> healthLoggerBuilderProvider;

  private final Provider<LoggerFactory> loggerFactoryProvider;

  /**
   * Only stores the providers and resolves none of them, so building the factory creates no
   * dependencies; each one is first created when get() runs.
   */
  public ReaderManagementModule_ProvideReaderManagementHandlerFactory(
      Provider<CoroutineScope> appScopeProvider,
      Provider<ReactiveReaderManagementListener> reactiveReaderManagementListenerProvider,
      Provider<ReaderManagementController> readerManagementControllerProvider,
      Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<LoggerFactory> loggerFactoryProvider) {
    this.appScopeProvider = appScopeProvider;
    this.reactiveReaderManagementListenerProvider = reactiveReaderManagementListenerProvider;
    this.readerManagementControllerProvider = readerManagementControllerProvider;
    this.healthLoggerBuilderProvider = healthLoggerBuilderProvider;
    this.loggerFactoryProvider = loggerFactoryProvider;
  }

  @Override
  public ReaderManagementHandler get() {
    // Resolves every provider again on each call, in the order the module method declares its
    // parameters: scope, listener, controller, health logger builder, logger factory. Changing
    // that order would need the static method's signature to change with it.
    return provideReaderManagementHandler(appScopeProvider.get(), reactiveReaderManagementListenerProvider.get(), readerManagementControllerProvider.get(), healthLoggerBuilderProvider.get(), loggerFactoryProvider.get());
  }

  /**
   * Static entry point for wiring, equivalent to calling the constructor with the same five
   * providers.
   */
  public static ReaderManagementModule_ProvideReaderManagementHandlerFactory create(
      Provider<CoroutineScope> appScopeProvider,
      Provider<ReactiveReaderManagementListener> reactiveReaderManagementListenerProvider,
      Provider<ReaderManagementController> readerManagementControllerProvider,
      Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<LoggerFactory> loggerFactoryProvider) {
    return new ReaderManagementModule_ProvideReaderManagementHandlerFactory(appScopeProvider, reactiveReaderManagementListenerProvider, readerManagementControllerProvider, healthLoggerBuilderProvider, loggerFactoryProvider);
  }

  public static ReaderManagementHandler provideReaderManagementHandler(CoroutineScope appScope,
      ReactiveReaderManagementListener reactiveReaderManagementListener,
      ReaderManagementController readerManagementController,
      HealthLoggerBuilder healthLoggerBuilder, LoggerFactory loggerFactory) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // dependents never receive a null handler.
    return Preconditions.checkNotNullFromProvides(ReaderManagementModule.INSTANCE.provideReaderManagementHandler(appScope, reactiveReaderManagementListener, readerManagementController, healthLoggerBuilder, loggerFactory));
  }
}
