/*
 * Supplies TippingLogger instances from a HealthLoggerBuilder and an EndToEndEventLogger, which
 * are fetched from their providers each time get runs. The resulting logger is one of the five
 * inputs the EventLoggers bundle factory takes.
 */
package com.stripe.core.paymentcollection.metrics;

import com.stripe.jvmcore.logging.HealthLoggerBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TippingLogger_Factory implements Factory<TippingLogger> {
  private final Provider<HealthLoggerBuilder> healthLoggerBuilderProvider;

  private final Provider<EndToEndEventLogger> endToEndEventLoggerProvider;

  public TippingLogger_Factory(Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<EndToEndEventLogger> endToEndEventLoggerProvider) {
    this.healthLoggerBuilderProvider = healthLoggerBuilderProvider;
    this.endToEndEventLoggerProvider = endToEndEventLoggerProvider;
  }

  @Override
  public TippingLogger get() {
    // Java's left-to-right argument evaluation fetches the builder first and then the end-to-end
    // logger, and every call produces a new logger.
    return newInstance(healthLoggerBuilderProvider.get(), endToEndEventLoggerProvider.get());
  }

  public static TippingLogger_Factory create(
      Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<EndToEndEventLogger> endToEndEventLoggerProvider) {
    return new TippingLogger_Factory(healthLoggerBuilderProvider, endToEndEventLoggerProvider);
  }

  /**
   * Skips the providers for callers that already hold both dependencies.
   */
  public static TippingLogger newInstance(HealthLoggerBuilder healthLoggerBuilder,
      EndToEndEventLogger endToEndEventLogger) {
    return new TippingLogger(healthLoggerBuilder, endToEndEventLogger);
  }
}
