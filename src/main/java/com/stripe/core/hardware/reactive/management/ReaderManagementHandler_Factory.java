/*
 * Builds ReaderManagementHandler objects from an RxJava Scheduler, a
 * ReactiveReaderManagementListener and a ReaderManagementController. create() keeps the three
 * providers, and each get() resolves every one of them and passes the values to newInstance, which
 * calls the handler's constructor directly. Unlike the BBPOS factories in this document, no
 * argument is wrapped in a Lazy, so all three dependencies exist before the handler does.
 */
package com.stripe.core.hardware.reactive.management;

import com.stripe.core.hardware.ReaderManagementController;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class ReaderManagementHandler_Factory implements Factory<ReaderManagementHandler> {
  private final Provider<Scheduler> schedulerProvider;

  private final Provider<ReactiveReaderManagementListener> reactiveReaderManagementListenerProvider;

  private final Provider<ReaderManagementController> readerManagementControllerProvider;

  public ReaderManagementHandler_Factory(Provider<Scheduler> schedulerProvider,
      Provider<ReactiveReaderManagementListener> reactiveReaderManagementListenerProvider,
      Provider<ReaderManagementController> readerManagementControllerProvider) {
    this.schedulerProvider = schedulerProvider;
    this.reactiveReaderManagementListenerProvider = reactiveReaderManagementListenerProvider;
    this.readerManagementControllerProvider = readerManagementControllerProvider;
  }

  @Override
  public ReaderManagementHandler get() {
    // Every call yields a new handler; whether the scheduler, listener and controller are shared
    // between handlers depends on how their providers are bound.
    return newInstance(schedulerProvider.get(), reactiveReaderManagementListenerProvider.get(), readerManagementControllerProvider.get());
  }

  public static ReaderManagementHandler_Factory create(Provider<Scheduler> schedulerProvider,
      Provider<ReactiveReaderManagementListener> reactiveReaderManagementListenerProvider,
      Provider<ReaderManagementController> readerManagementControllerProvider) {
    return new ReaderManagementHandler_Factory(schedulerProvider, reactiveReaderManagementListenerProvider, readerManagementControllerProvider);
  }

  public static ReaderManagementHandler newInstance(Scheduler scheduler,
      ReactiveReaderManagementListener reactiveReaderManagementListener,
      ReaderManagementController readerManagementController) {
    return new ReaderManagementHandler(scheduler, reactiveReaderManagementListener, readerManagementController);
  }
}
