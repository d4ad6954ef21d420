/*
 * Supplies EndToEndEventLogger instances built from a HealthLoggerBuilder and a Clock, each taken
 * from its own provider when get is called. Several other factories in this package take an
 * EndToEndEventLogger as input.
 */
package com.stripe.core.paymentcollection.metrics;

import com.stripe.jvmcore.logging.HealthLoggerBuilder;
import com.stripe.time.Clock;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EndToEndEventLogger_Factory implements Factory<EndToEndEventLogger> {
  private final Provider<HealthLoggerBuilder> healthLoggerBuilderProvider;

  private final Provider<Clock> clockProvider;

  public EndToEndEventLogger_Factory(Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<Clock> clockProvider) {
    this.healthLoggerBuilderProvider = healthLoggerBuilderProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public EndToEndEventLogger get() {
    // Java evaluates arguments left to right, so the builder provider is called before the clock
    // provider, and every call constructs a new logger.
    return newInstance(healthLoggerBuilderProvider.get(), clockProvider.get());
  }

  public static EndToEndEventLogger_Factory create(
      Provider<HealthLoggerBuilder> healthLoggerBuilderProvider, Provider<Clock> clockProvider) {
    return new EndToEndEventLogger_Factory(healthLoggerBuilderProvider, clockProvider);
  }

  public static EndToEndEventLogger newInstance(HealthLoggerBuilder healthLoggerBuilder,
      Clock clock) {
    return new EndToEndEventLogger(healthLoggerBuilder, clock);
  }
}
