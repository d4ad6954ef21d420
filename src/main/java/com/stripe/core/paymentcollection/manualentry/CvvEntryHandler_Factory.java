/*
 * Creates CvvEntryHandler objects for Dagger, each wrapping a PaymentCollectionEventDelegate taken
 * from the provider given to the constructor or to create. newInstance builds one directly from a
 * delegate.
 */
package com.stripe.core.paymentcollection.manualentry;

import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CvvEntryHandler_Factory implements Factory<CvvEntryHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public CvvEntryHandler_Factory(Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  @Override
  public CvvEntryHandler get() {
    // A new handler is returned on each call, and the provider is queried each time rather than
    // once at construction.
    return newInstance(eventDelegateProvider.get());
  }

  public static CvvEntryHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new CvvEntryHandler_Factory(eventDelegateProvider);
  }

  public static CvvEntryHandler newInstance(
      PaymentCollectionEventDelegate eventDelegate) {
    return new CvvEntryHandler(eventDelegate);
  }
}
