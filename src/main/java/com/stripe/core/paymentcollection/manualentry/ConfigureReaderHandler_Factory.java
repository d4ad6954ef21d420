/*
 * Builds ConfigureReaderHandler objects for Dagger's Factory interface, each from a
 * PaymentCollectionEventDelegate pulled from a stored provider. create wraps a provider, and
 * newInstance builds a handler from a delegate already in hand.
 */
package com.stripe.core.paymentcollection.manualentry;

import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigureReaderHandler_Factory implements Factory<ConfigureReaderHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public ConfigureReaderHandler_Factory(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  @Override
  public ConfigureReaderHandler get() {
    // Asks the provider again on every call and returns a new handler, so whether handlers share
    // one delegate depends only on how the provider is bound.
    return newInstance(eventDelegateProvider.get());
  }

  public static ConfigureReaderHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new ConfigureReaderHandler_Factory(eventDelegateProvider);
  }

  public static ConfigureReaderHandler newInstance(
      PaymentCollectionEventDelegate eventDelegate) {
    return new ConfigureReaderHandler(eventDelegate);
  }
}
