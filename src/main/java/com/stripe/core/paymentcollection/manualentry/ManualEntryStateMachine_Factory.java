/*
 * Assembles a ManualEntryStateMachine from eight handler objects and a ManualEntryLoggerInterface,
 * each held behind its own provider. get resolves all nine providers and hands the results to
 * newInstance, which calls the constructor. create is the static entry that wraps the same nine
 * providers. The providers are the only state kept, so each call to get yields a separate state
 * machine.
 */
package com.stripe.core.paymentcollection.manualentry;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ManualEntryStateMachine_Factory implements Factory<ManualEntryStateMachine> {
  /**
   * The nine provider fields are set once in the constructor and read only by get. Their order
   * matches the parameter order of the state machine's constructor.
   */
  private final Provider<EmptyHandler> emptyHandlerProvider;

  private final Provider<ConfigureReaderHandler> configureReaderHandlerProvider;

  private final Provider<ZipCodeHandler> zipCodeHandlerProvider;

  private final Provider<ConfirmDetailsHandler> confirmDetailsHandlerProvider;

  private final Provider<PanEntryHandler> panEntryHandlerProvider;

  private final Provider<ExpiryDateEntryHandler> expiryDateEntryHandlerProvider;

  private final Provider<CvvEntryHandler> cvvEntryHandlerProvider;

  private final Provider<FinishedHandler> finishedHandlerProvider;

  private final Provider<ManualEntryLoggerInterface> manualEntryLoggerProvider;

  public ManualEntryStateMachine_Factory(Provider<EmptyHandler> emptyHandlerProvider,
      Provider<ConfigureReaderHandler> configureReaderHandlerProvider,
      Provider<ZipCodeHandler> zipCodeHandlerProvider,
      Provider<ConfirmDetailsHandler> confirmDetailsHandlerProvider,
      Provider<PanEntryHandler> panEntryHandlerProvider,
      Provider<ExpiryDateEntryHandler> expiryDateEntryHandlerProvider,
      Provider<CvvEntryHandler> cvvEntryHandlerProvider,
      Provider<FinishedHandler> finishedHandlerProvider,
      Provider<ManualEntryLoggerInterface> manualEntryLoggerProvider) {
    this.emptyHandlerProvider = emptyHandlerProvider;
    this.configureReaderHandlerProvider = configureReaderHandlerProvider;
    this.zipCodeHandlerProvider = zipCodeHandlerProvider;
    this.confirmDetailsHandlerProvider = confirmDetailsHandlerProvider;
    this.panEntryHandlerProvider = panEntryHandlerProvider;
    this.expiryDateEntryHandlerProvider = expiryDateEntryHandlerProvider;
    this.cvvEntryHandlerProvider = cvvEntryHandlerProvider;
    this.finishedHandlerProvider = finishedHandlerProvider;
    this.manualEntryLoggerProvider = manualEntryLoggerProvider;
  }

  @Override
  public ManualEntryStateMachine get() {
    // Java evaluates arguments left to right, so the providers are asked in field order, empty
    // handler first and logger last. Each is asked exactly once per call, and an exception from
    // any of them stops the build before the constructor runs.
    return newInstance(emptyHandlerProvider.get(), configureReaderHandlerProvider.get(), zipCodeHandlerProvider.get(), confirmDetailsHandlerProvider.get(), panEntryHandlerProvider.get(), expiryDateEntryHandlerProvider.get(), cvvEntryHandlerProvider.get(), finishedHandlerProvider.get(), manualEntryLoggerProvider.get());
  }

  public static ManualEntryStateMachine_Factory create(Provider<EmptyHandler> emptyHandlerProvider,
      Provider<ConfigureReaderHandler> configureReaderHandlerProvider,
      Provider<ZipCodeHandler> zipCodeHandlerProvider,
      Provider<ConfirmDetailsHandler> confirmDetailsHandlerProvider,
      Provider<PanEntryHandler> panEntryHandlerProvider,
      Provider<ExpiryDateEntryHandler> expiryDateEntryHandlerProvider,
      Provider<CvvEntryHandler> cvvEntryHandlerProvider,
      Provider<FinishedHandler> finishedHandlerProvider,
      Provider<ManualEntryLoggerInterface> manualEntryLoggerProvider) {
    // Passes the providers through unchanged and in constructor order, so a caller can keep one
    // factory and call get many times.
    return new ManualEntryStateMachine_Factory(emptyHandlerProvider, configureReaderHandlerProvider, zipCodeHandlerProvider, confirmDetailsHandlerProvider, panEntryHandlerProvider, expiryDateEntryHandlerProvider, cvvEntryHandlerProvider, finishedHandlerProvider, manualEntryLoggerProvider);
  }

  public static ManualEntryStateMachine newInstance(EmptyHandler emptyHandler,
      ConfigureReaderHandler configureReaderHandler, ZipCodeHandler zipCodeHandler,
      ConfirmDetailsHandler confirmDetailsHandler, PanEntryHandler panEntryHandler,
      ExpiryDateEntryHandler expiryDateEntryHandler, CvvEntryHandler cvvEntryHandler,
      FinishedHandler finishedHandler, ManualEntryLoggerInterface manualEntryLogger) {
    // Lets a caller that already holds all nine objects build a state machine without any
    // providers. The arguments go to the constructor in the same order they are listed here.
    return new ManualEntryStateMachine(emptyHandler, configureReaderHandler, zipCodeHandler, confirmDetailsHandler, panEntryHandler, expiryDateEntryHandler, cvvEntryHandler, finishedHandler, manualEntryLogger);
  }
}
