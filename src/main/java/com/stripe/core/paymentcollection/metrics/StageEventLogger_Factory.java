/*
 * Supplies StageEventLogger instances built from a HealthLoggerBuilder and an EndToEndEventLogger.
 * The resulting stage logger is in turn an input to the online-auth-state logger factory and the
 * EventLoggers bundle factory.
 */
package com.stripe.core.paymentcollection.metrics;

import com.stripe.jvmcore.logging.HealthLoggerBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StageEventLogger_Factory implements Factory<StageEventLogger> {
  private final Provider<HealthLoggerBuilder> healthLoggerBuilderProvider;

  private final Provider<EndToEndEventLogger> endToEndEventLoggerProvider;

  public StageEventLogger_Factory(Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<EndToEndEventLogger> endToEndEventLoggerProvider) {
    this.healthLoggerBuilderProvider = healthLoggerBuilderProvider;
    this.endToEndEventLoggerProvider = endToEndEventLoggerProvider;
  }

  @Override
  public StageEventLogger get() {
    // Arguments are fetched left to right, builder first, and each call produces a separate
    // logger.
    return newInstance(healthLoggerBuilderProvider.get(), endToEndEventLoggerProvider.get());
  }

  public static StageEventLogger_Factory create(
      Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<EndToEndEventLogger> endToEndEventLoggerProvider) {
    return new StageEventLogger_Factory(healthLoggerBuilderProvider, endToEndEventLoggerProvider);
  }

  /**
   * Builds the logger directly for callers that already hold both dependencies.
   */
  public static StageEventLogger newInstance(HealthLoggerBuilder healthLoggerBuilder,
      EndToEndEventLogger endToEndEventLogger) {
    return new StageEventLogger(healthLoggerBuilder, endToEndEventLogger);
  }
}
