/*
 * Supplies ManualEntryLogger instances, each built from a HealthLoggerBuilder and an
 * EndToEndEventLogger taken from the two providers when get is called. It takes the same pair of
 * inputs as the stage and tipping logger factories in this package.
 */
package com.stripe.core.paymentcollection.metrics;

import com.stripe.jvmcore.logging.HealthLoggerBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ManualEntryLogger_Factory implements Factory<ManualEntryLogger> {
  private final Provider<HealthLoggerBuilder> healthLoggerBuilderProvider;

  private final Provider<EndToEndEventLogger> endToEndEventLoggerProvider;

  public ManualEntryLogger_Factory(Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<EndToEndEventLogger> endToEndEventLoggerProvider) {
    this.healthLoggerBuilderProvider = healthLoggerBuilderProvider;
    this.endToEndEventLoggerProvider = endToEndEventLoggerProvider;
  }

  @Override
  public ManualEntryLogger get() {
    // The builder provider is called before the end-to-end logger provider, and each call makes a
    // new logger.
    return newInstance(healthLoggerBuilderProvider.get(), endToEndEventLoggerProvider.get());
  }

  public static ManualEntryLogger_Factory create(
      Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<EndToEndEventLogger> endToEndEventLoggerProvider) {
    return new ManualEntryLogger_Factory(healthLoggerBuilderProvider, endToEndEventLoggerProvider);
  }

  /**
   * Builds the logger directly from instances the caller already holds, skipping the providers.
   */
  public static ManualEntryLogger newInstance(HealthLoggerBuilder healthLoggerBuilder,
      EndToEndEventLogger endToEndEventLogger) {
    return new ManualEntryLogger(healthLoggerBuilder, endToEndEventLogger);
  }
}
