/*
 * Assembles an EventLoggers bundle from five loggers: end-to-end, stage, discrete,
 * online-auth-state and tipping. Each get call asks every provider for its logger and passes the
 * five results, in that fixed order, to the bundle's constructor through newInstance. The stage
 * and tipping loggers are built from an EndToEndEventLogger by their own factories. Whether that
 * is the same object as the bundle's end-to-end logger depends only on the providers passed in
 * here, because this factory does nothing to share instances.
 */
package com.stripe.core.paymentcollection.metrics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventLoggers_Factory implements Factory<EventLoggers> {
  private final Provider<EndToEndEventLogger> endToEndEventLoggerProvider;

  private final Provider<StageEventLogger> stageEventLoggerProvider;

  private final Provider<DiscreteEventLogger> discreteEventLoggerProvider;

  private final Provider<OnlineAuthStateLogger> onlineAuthStateLoggerProvider;

  private final Provider<TippingLogger> tippingLoggerProvider;

  public EventLoggers_Factory(Provider<EndToEndEventLogger> endToEndEventLoggerProvider,
      Provider<StageEventLogger> stageEventLoggerProvider,
      Provider<DiscreteEventLogger> discreteEventLoggerProvider,
      Provider<OnlineAuthStateLogger> onlineAuthStateLoggerProvider,
      Provider<TippingLogger> tippingLoggerProvider) {
    this.endToEndEventLoggerProvider = endToEndEventLoggerProvider;
    this.stageEventLoggerProvider = stageEventLoggerProvider;
    this.discreteEventLoggerProvider = discreteEventLoggerProvider;
    this.onlineAuthStateLoggerProvider = onlineAuthStateLoggerProvider;
    this.tippingLoggerProvider = tippingLoggerProvider;
  }

  @Override
  public EventLoggers get() {
    // Providers are called left to right, starting with the end-to-end logger, and a new bundle is
    // built on every call.
    return newInstance(endToEndEventLoggerProvider.get(), stageEventLoggerProvider.get(), discreteEventLoggerProvider.get(), onlineAuthStateLoggerProvider.get(), tippingLoggerProvider.get());
  }

  public static EventLoggers_Factory create(
      Provider<EndToEndEventLogger> endToEndEventLoggerProvider,
      Provider<StageEventLogger> stageEventLoggerProvider,
      Provider<DiscreteEventLogger> discreteEventLoggerProvider,
      Provider<OnlineAuthStateLogger> onlineAuthStateLoggerProvider,
      Provider<TippingLogger> tippingLoggerProvider) {
    return new EventLoggers_Factory(endToEndEventLoggerProvider, stageEventLoggerProvider, discreteEventLoggerProvider, onlineAuthStateLoggerProvider, tippingLoggerProvider);
  }

  /**
   * Lets a caller that already holds the five loggers build the bundle without using providers.
   */
  public static EventLoggers newInstance(EndToEndEventLogger endToEndEventLogger,
      StageEventLogger stageEventLogger, DiscreteEventLogger discreteEventLogger,
      OnlineAuthStateLogger onlineAuthStateLogger, TippingLogger tippingLogger) {
    return new EventLoggers(endToEndEventLogger, stageEventLogger, discreteEventLogger, onlineAuthStateLogger, tippingLogger);
  }
}
