/*
 * Creates PanEntryHandler objects for Dagger, each wrapping a PaymentCollectionEventDelegate from
 * the provider stored at construction. create and newInstance offer the provider-based and direct
 * ways to build.
 */
package com.stripe.core.paymentcollection.manualentry;

import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PanEntryHandler_Factory implements Factory<PanEntryHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public PanEntryHandler_Factory(Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  @Override
  public PanEntryHandler get() {
    // Queries the provider on each call and returns a new handler, so repeated calls never hand
    // back the same handler.
    return newInstance(eventDelegateProvider.get());
  }

  public static PanEntryHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new PanEntryHandler_Factory(eventDelegateProvider);
  }

  public static PanEntryHandler newInstance(
      PaymentCollectionEventDelegate eventDelegate) {
    return new PanEntryHandler(eventDelegate);
  }
}
