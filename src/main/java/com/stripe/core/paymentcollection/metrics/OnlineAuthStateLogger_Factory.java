/*
 * Supplies OnlineAuthStateLogger instances, each wrapping a StageEventLogger taken from the
 * provider when get is called.
 */
package com.stripe.core.paymentcollection.metrics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnlineAuthStateLogger_Factory implements Factory<OnlineAuthStateLogger> {
  private final Provider<StageEventLogger> stageEventLoggerProvider;

  public OnlineAuthStateLogger_Factory(Provider<StageEventLogger> stageEventLoggerProvider) {
    this.stageEventLoggerProvider = stageEventLoggerProvider;
  }

  @Override
  public OnlineAuthStateLogger get() {
    // Every call builds a new logger around whatever stage logger the provider returns at that
    // moment.
    return newInstance(stageEventLoggerProvider.get());
  }

  public static OnlineAuthStateLogger_Factory create(
      Provider<StageEventLogger> stageEventLoggerProvider) {
    return new OnlineAuthStateLogger_Factory(stageEventLoggerProvider);
  }

  public static OnlineAuthStateLogger newInstance(StageEventLogger stageEventLogger) {
    return new OnlineAuthStateLogger(stageEventLogger);
  }
}
