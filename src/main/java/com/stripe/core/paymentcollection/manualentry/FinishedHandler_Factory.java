/*
 * Supplies FinishedHandler instances via Dagger's Factory interface, each built with a
 * PaymentCollectionEventDelegate from the stored provider. newInstance constructs one directly
 * from a delegate.
 */
package com.stripe.core.paymentcollection.manualentry;

import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FinishedHandler_Factory implements Factory<FinishedHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public FinishedHandler_Factory(Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  @Override
  public FinishedHandler get() {
    // Resolves the provider on every call and returns a new handler each time; no instance is kept
    // here.
    return newInstance(eventDelegateProvider.get());
  }

  public static FinishedHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new FinishedHandler_Factory(eventDelegateProvider);
  }

  public static FinishedHandler newInstance(
      PaymentCollectionEventDelegate eventDelegate) {
    return new FinishedHandler(eventDelegate);
  }
}
